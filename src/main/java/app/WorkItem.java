package app;

/**
 * One unit of transfer work, run by a NetworkWorker.
 */
public interface WorkItem {
	void execute();
}
