package app;

/**
 * Task that can be scheduled for execution.
 */
public interface Task {
  /**
   * Execute this task.
   */
  void execute();
}
