package app;

import java.io.IOException;

/**
 * This is an interface for writing stream data from the server into various
 * formats, referred to as archives. For each stream passed by the server,
 * an implementation handles it appropriately.
 */
public interface ArchiveOutput 
{
    /**
     * Get the number of entries the output will write.
     *
     * @return  the number of entries
     */
    int getEntryCount();

    /**
     * Get the capacity for output writes.
     *
     * @return  the capacity for output entries
     */
    int getCapacity();

    /**
     * Stream an output data from the server to the recipient.
     *
     * @param is        the input data
     * @param mimeType  the type of data arriving, such as text/xml, or an binary 
     *                  stream
     * @return  true to process more data, false to exit the loop
     */
    boolean writeTo(ArchiveEntryStream is, String mimeType) throws IOException;

    /**
     * The stop signal for this output.
     */
    void close() throws IOException;
}
