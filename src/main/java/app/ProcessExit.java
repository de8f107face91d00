package app;

/**
 * Central point for process exit.
 */
public final class ProcessExit {
  /**
   * Exit the VM.
   * 
   * @param rc exit code, passed on to the parent process
   */
  public static void exit(final int rc) {
    // This call does not return.
    System.exit(rc);
  }
}
