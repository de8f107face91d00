package app;

/**
 * Source of worker threads.
 */
public final class Threads {
    /**
     * A new daemon ContextThread, started by its execute(Runnable).
     */
    public static ContextThread obtain() {
        return new ContextThread();
    }
}
