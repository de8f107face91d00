package app;

/**
 * Lightweight multitasking executor.
 */
public class TaskScheduler {
  /** Low-level task executor scheduler. */
  public final TaskExecutor executor;

  /**
   * Schedule task for execution.
   * 
   * @param task task to schedule
   */
  public void schedule(final Task task) {
    // Each task is wrapped together with this scheduler before it reaches the executor.
    this.executor.submit(new ScheduledTask(this, task));
  }

  public void flush() {
    // Delegates directly to the executor.
    this.executor.flush();
  }

  /**
   * Create multitasking scheduler.
   * 
   * @param executor task executor used to run scheduled tasks.
   */
  public TaskScheduler(final TaskExecutor executor) {
    this.executor = executor;
  }
}
