package app;

import java.io.IOException;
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

    public abstract void flush() throws IOException;

    public abstract void close() throws IOException;

    /**
     * Abandons the request after a failed write.
     */
    public abstract void closeRequest();

    /**
     * Sends the request once the content is written and closed.
     */
    public abstract void dispatch();
}
