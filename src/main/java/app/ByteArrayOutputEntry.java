package app;

import java.io.IOException;

/**
 * A byte array entry that can be read by the server.
 */
public class ByteArrayOutputEntry extends OutputEntry
{
    /**
     * The entry has no name and no label.
     */
    public ByteArrayOutputEntry(byte[] data, int offset, int size) throws IOException 
    {
        super(null, new BufferInputStream(data, offset, size), null);
    }
    
    public ByteArrayOutputEntry(String name, String data) throws IOException 
    {
        // The entry is named, and its label is null.
        super(name, new StringInputStream(data), null);
    }
}
