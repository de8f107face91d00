/*
 * Thread body that runs one TaskStatusMonitor's polling loop at a time, then returns itself to the
 * monitor's idle pool to wait for the next assignment.
 */
package app;

final class MonitorWorker implements Runnable {

    private boolean idle;

    private TaskStatusMonitor task;

    public MonitorWorker() {
        this.idle = false;
    }

    /**
     * Called while the worker waits. notifyAll wakes the wait loop in run, which then starts
     * polling the given monitor.
     */
    public final synchronized void assign(final TaskStatusMonitor task) {
        this.task = task;
        this.notifyAll();
    }

    @Override
    public final synchronized void run() {
        while (true) {
            while (this.task == null) {
                try {
                    // An interrupt is swallowed and the wait repeats until a task is assigned.
                    this.wait();
                } catch (Throwable t) {}
            }
            try {
                this.task.pollLoop();
            } finally {
                this.task = null;
                // Return this worker to the pool for reuse.
                synchronized (TaskStatusMonitor.pool) {
                    TaskStatusMonitor.pool.add(this);
                }
            }
        }
    }
}
