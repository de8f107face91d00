package app;

import java.util.HashMap;

/**
 * Maintains a count of active sections of code.
 */
public final class ActiveCounter {
  /** Active section count. */
  private static int count = 0;

  static {
    new HashMap();
  }

  /**
   * Enter active section.
   */
  public static synchronized void enter() {
    // Each enter() must be matched by exactly one exit(). The count changes only under the class
    // lock.
    ++count;
  }

  /**
   * Exit active section.
   */
  public static synchronized void exit() {
    --count;
  }
}
