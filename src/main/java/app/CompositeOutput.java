/*
 * Routes successive streams from the server to a list of archive outputs, one stream per output in
 * list order, and closes each output at the end; the list is filled from outside through its
 * package-visible entries field.
 */
package app;

import java.io.IOException;
import java.util.Vector;

/**
 * Composition of archive output writers.
 */
public final class CompositeOutput implements ArchiveOutput
{
    // Package Section ////////////////////////////////////////////////////////
    
    /**
     * The outputs written by this output.
     */
    Vector entries;

    /**
     * The index of the archive to receive the data when streams are written.
     */
    private int position;

    //////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////

    public CompositeOutput()
    {
        this.entries = new Vector();
        // Starts before the first index so that the first writeTo advances to entry 0.
        this.position = -1;
    }
    
    //////////////////////////////////////////////////////////////////////////
    // ArchiveOutput Implementation
    //////////////////////////////////////////////////////////////////////////

    public int getEntryCount()
    {
        return this.entries.size();
    }

    public int getCapacity()
    {
        return this.entries.size();
    }

    public boolean writeTo(ArchiveEntryStream is, String mimeType) throws IOException
    {
        // With two entries, writes go to 0 and then 1; a third call moves position to 2, equal to
        // the size, and throws, and each later call stays at 2 and throws again.
        if (this.position < this.entries.size())
            this.position++;
        if (this.position == this.entries.size())
            throw new IOException("More entries than the " + this.entries.size() + " output(s)");
        ArchiveOutput handler = (ArchiveOutput) this.entries.elementAt(this.position);
        return handler.writeTo(is, mimeType);
    }

    public void close() throws IOException
    {
        for (int i = 0; i < this.entries.size(); i++) {
            ArchiveOutput output = (ArchiveOutput) this.entries.get(i);
            output.close();
        }
    }
}
