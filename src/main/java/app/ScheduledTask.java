package app;

/**
 * A task handed to the TaskExecutor by a TaskScheduler.
 */
public final class ScheduledTask implements Runnable {
	private final TaskScheduler scheduler;
	private final Task task;

	public ScheduledTask(TaskScheduler scheduler, Task task) {
		this.scheduler = scheduler;
		this.task = task;
	}

	@Override
	public void run() {
		task.execute();
	}
}
