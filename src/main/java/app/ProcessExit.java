package app;

/**
 * Central point for process exit.
 */
public final class ProcessExit {
  /**
   * Exit the VM.
   * 
   * @param rc exit code (ignored; the VM always exits with 0)
   */
  public static void exit(final int rc) {
    // rc is never passed on, so callers cannot signal failure through the exit status. This call
    // does not return.
    System.exit(0);
  }
}
