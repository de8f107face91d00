package app;

import arc.mf.client.ServiceRequest;

/**
 * Runs the work items assigned to it, one at a time, and after each returns itself to
 * ServiceRequest's pool of workers.
 */
public final class NetworkWorker implements Runnable {
	private WorkItem item;

	public synchronized void assign(WorkItem item) {
		this.item = item;
		notifyAll();
	}

	@Override
	public synchronized void run() {
		while (true) {
			while (item == null) {
				try {
					wait();
				} catch (InterruptedException ignored) {
				}
			}
			try {
				item.execute();
			} finally {
				item = null;
				ServiceRequest.stopWorker(this);
			}
		}
	}
}
