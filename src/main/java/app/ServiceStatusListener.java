package app;

import arc.mf.client.ServiceStatus;

/**
 * Receives the status of a running service call from a TaskStatusMonitor.
 */
public interface ServiceStatusListener {
	void begin();

	void onStatus(ServiceStatus status);

	void finish();
}
