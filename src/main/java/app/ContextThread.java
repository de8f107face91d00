package app;

/**
 * A worker thread that carries the ExecutionContext stack of the work it runs.
 */
public final class ContextThread extends Thread {
    private Runnable task;
    private ContextStack context;

    ContextThread() {
        setDaemon(true);
    }

    /**
     * Starts running the task on this thread.
     */
    public void execute(Runnable task) {
        this.task = task;
        start();
    }

    public void setContext(ContextStack context) {
        this.context = context;
    }

    public void run() {
        task.run();
    }
}
