/*
 * Polls the server for the status of one session task and reports each description to a listener
 * until stopped. start calls the listener's begin and hands the monitor to an idle MonitorWorker
 * from the shared pool, or to a new named thread when the pool is empty; that worker runs
 * pollLoop. stop, which execute also calls, marks the monitor stopped, calls finish and wakes the
 * loop so it exits.
 */
package app;

import arc.mf.client.ServiceStatus;

import java.util.Stack;

public final class TaskStatusMonitor implements Task {

    // Idle worker threads, reused for later monitors.
    static Stack pool;

    static {
        TaskStatusMonitor.pool = new Stack();
    }

    private boolean started;

    private boolean stopped;

    private long taskId;

    private long pollIntervalMillis;

    private ServerConnection session;

    private ServiceStatusListener listener;

    private long generation;

    public TaskStatusMonitor(final ServerConnection session, final long generation, final long taskId, final long pollIntervalMillis, final ServiceStatusListener listener) {
        this.session = session;
        this.generation = generation;
        this.taskId = taskId;
        this.stopped = false;
        this.started = false;
        this.pollIntervalMillis = pollIntervalMillis;
        this.listener = listener;
    }

    final synchronized void pollLoop() {
        while (!this.stopped) {
            try {
                // wait releases the monitor, so stop can run meanwhile and its notifyAll ends the
                // wait early. An interval of zero waits until stop is called.
                this.wait(this.pollIntervalMillis);
            } catch (Throwable t) {}
            if (this.stopped) {
                break;
            }
            try {
                // Each poll uses a fresh duplicate of the session. Its failures, and those of the
                // request, are swallowed, so polling continues on the next interval.
                final ServerConnection duplicate = this.session.duplicate(true);
                try {
                    final StringXmlWriter args = new StringXmlWriter((byte) 0);
                    final String[] values = { "gen", String.valueOf(this.generation) };
                    args.writeTextElement("id", values, String.valueOf(this.taskId));
                    args.writeBooleanElement("if-possible", true);
                    // The request names the task by id, with the generation given as "gen". A
                    // response without a "task" element reports nothing.
                    final XmlElement response = duplicate.sendRequest("system.session.task.describe", args.getResult());
                    final XmlElement task;
                    if ((task = response.resolvePath("task", false)) != null) {
                        this.listener.onStatus(new ServiceStatus(task));
                    }
                } finally {
                    duplicate.keepAlive();
                }
            } catch (Throwable t2) {}
        }
    }

    public final synchronized void stop() {
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        this.listener.finish();
        this.notifyAll();
    }

    @Override
    public final void execute() {
        this.stop();
    }

    /**
     * Only the first call has any effect. The listener's begin runs before a worker is assigned.
     */
    public final synchronized void start() {
        if (this.started) {
            return;
        }
        this.started = true;
        this.listener.begin();
        synchronized (TaskStatusMonitor.pool) {
            final MonitorWorker worker;
            if (TaskStatusMonitor.pool.isEmpty()) {
                worker = new MonitorWorker();
                new Thread(worker, "Service Status Monitor").start();
            } else {
                worker = (MonitorWorker) TaskStatusMonitor.pool.pop();
            }
            worker.assign(this);
        }
    }
}
