package app;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Copies the lines of a reader to a LinePrinter until the end of the input.
 */
public final class StreamPump implements Runnable {
    private final BufferedReader in;
    private final LinePrinter out;
    private boolean done = false;

    public StreamPump(BufferedReader in, LinePrinter out) {
        this.in = in;
        this.out = out;
    }

    public void run() {
        try {
            for (String line; (line = in.readLine()) != null; ) out.writeLine(line);
        } catch (IOException ignored) {
            // the stream was closed: nothing more to copy
        } finally {
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    public synchronized void waitUntilDone() throws InterruptedException {
        while (!done) wait();
    }
}
