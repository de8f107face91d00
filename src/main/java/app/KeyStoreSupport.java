package app;

/**
 * Key store set-up; the JDK's providers need none.
 */
public final class KeyStoreSupport {
}
