package app;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A set of output entries directed to streams.
 */
public final class StreamOutput implements ArchiveOutput
{
    //////////////////////////////////////////////////////////////////////////
    // Public Section
    //////////////////////////////////////////////////////////////////////////
    
    // The streams to write on.
    public Vector streams;

    //////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////

    public StreamOutput()
    {
        this.streams = new Vector();
		// Starts at -1 so the first write goes to index 0.
		this.position = -1;
    }

    //////////////////////////////////////////////////////////////////////////
    // Private Section
    //////////////////////////////////////////////////////////////////////////

    // The index of the next stream to write to.
    private int position;

    //////////////////////////////////////////////////////////////////////////
    // ArchiveOutput Implementation
    //////////////////////////////////////////////////////////////////////////

    /**
     * Get the number of streams.
     * 
     * @return the number of streams
     */
    public final int getEntryCount()
    {
        return this.streams.size();
    }

    /**
     * Get the capacity.
     * 
     * @return the number of streams
     */
    public final int getCapacity()
    {
        return this.streams.size();
    }

    public final boolean writeTo(ArchiveEntryStream is, String mimeType) throws IOException
    {
        // Each call moves to the next stream, so the n-th write goes to element n-1.
        if (this.position < this.streams.size())
            this.position++;
        if (this.position == this.streams.size())
            throw new IOException("More entries than the " + this.streams.size() + " output stream(s)");
		// Elements of streams must be OutputStream instances, or this cast fails.
		OutputStream os = (OutputStream) this.streams.elementAt(this.position);
        StreamCopier.copy(is, os);
        os.flush();
        // Each stream is closed after its one write. close() below closes every stream again,
        // including those already written.
        os.close();
        return true;
    }

    public final void close() throws IOException
    {
        for (int i = 0; i < this.streams.size(); i++) {
            OutputStream os = (OutputStream) this.streams.get(i);
            os.close();
        }
    }
}
