package app;

import java.io.OutputStream;

/**
 *  Supplies an output stream.
 */

public abstract interface OutputSink
{
    /**
     * Returns the stream written through this sink.
     */
    public abstract OutputStream openStream();

    public abstract void flush();

    public abstract void close();
}
