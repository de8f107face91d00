/*
 * Runs a single ping on another thread and hands its result or failure back to whoever calls
 * getResult. The thread executing run waits until start is called, performs PingOperation.pingOnce
 * with the session and packet size, then marks the task done and wakes the waiter. getResult
 * starts the task if needed and blocks until then.
 */
package app;

final class PingTask implements Runnable {

    private ServerConnection session;

    private long packetSize;

    private XmlElement result;

    private Throwable failure;

    private boolean done;

    private boolean started;

    public PingTask(final ServerConnection session, final long packetSize) {
        this.session = session;
        this.packetSize = packetSize;
        this.failure = null;
        this.result = null;
        this.started = false;
        this.done = false;
    }

    public final synchronized void start() {
        if (!this.started) {
            this.started = true;
            this.notify();
        }
    }

    private synchronized void awaitDone() {
        while (!this.done) {
            try {
                this.wait();
            } catch (Throwable t) {}
        }
        final Throwable failure;
        if ((failure = this.failure) != null) {
            // A failure from the ping reaches the caller as it was thrown, not wrapped.
            throw PingTask.<RuntimeException>sneakyThrow(failure);
        }
    }

    /**
     * Some thread must be executing run, or this call blocks indefinitely. Later calls return the
     * same stored result at once.
     */
    public final XmlElement getResult() {
        this.start();
        this.awaitDone();
        return this.result;
    }

    @Override
    public final synchronized void run() {
        try {
            while (!this.started) {
                try {
                    this.wait();
                } catch (Throwable t) {}
            }
            try {
                this.result = PingOperation.pingOnce(this.session, this.packetSize);
            } catch (Throwable failure) {
                this.failure = failure;
            }
        } finally {
            // done is set in finally, so a waiter is woken even when the ping throws.
            this.done = true;
            this.notify();
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
