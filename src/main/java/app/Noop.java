package app;

/**
 * run has no body and no side effects.
 */
public final class Noop {
	public static void run() {
		//do nothing
	}
}
