package app;

/**
 * Loads the platform library of the native calls. The tree names no such library, so this does
 * nothing.
 */
public final class NativeLoader {
  public static void load() {
  }
}
