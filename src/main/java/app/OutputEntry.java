/*
 * Wraps one input stream with a name, a label and the length read from the stream when it is set,
 * and lets the stream be closed or rewound for reuse.
 */
package app;

import java.io.IOException;

/**
 * An entry to be fed as an input to the server.
 */
public class OutputEntry 
{
    public String label;
    public String name;
    public String comment = null;
    public ArchiveEntryStream stream = null;
    long size;
    
    public OutputEntry(String name, ArchiveEntryStream s, String label) throws IOException
    {
        setStream(name, s, label);
    }
    
    public final void close() throws IOException 
    {
        if (stream != null) {
            stream.close();
            // Nulling the field makes a second close a no-op.
            stream = null;
        } // end if
    }

    public void rewind() throws IOException 
    {
        if (stream == null) {
            return;
        } // end if
        
        // A stream that cannot seek is left where it is, so a later read continues from its
        // current position.
        if (stream.canSeek()) {
            stream.seek(0L);
        } // end if
    }
    
    protected final void setStream(String name, ArchiveEntryStream s, String label) throws IOException 
    {
        if (stream != null) {
            stream.close();
        } // end if
        this.name = name;
        this.label = label;
        stream = s;
        if (stream != null) {
            size = s.length();
        } 
        else {
            size = 0;
        } // end if
    }
}
