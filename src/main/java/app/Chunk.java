/*
 * Wraps one entry stream together with its content type and an optional decoding layer chosen by
 * codec. Callers read through stream or copy it out with writeTo, then call close. close drains
 * unread bytes, closes the stream and clears the field, so afterwards getSize returns 0 and
 * another close does nothing.
 */
package app;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

public class Chunk {
    public String contentType;
    public ArchiveEntryStream stream;
    public int codec;


    public Chunk(int type, String contentType, ArchiveEntryStream stream) throws IOException {
        // Uses codec 1, which falls to the switch's default branch and leaves the stream
        // unwrapped.
        this(type, contentType, stream, 1);
    }

    /**
     * codec 2 wraps the stream with StreamCompressor.compress, and 3 inflates it behind a counting
     * stream; any other value uses the stream as is.
     */
    public Chunk(int type, String contentType, ArchiveEntryStream stream, int codec) throws IOException {
        ArchiveEntryStream in;
        switch (codec) {
            case 2:
                in = StreamCompressor.compress(stream);

                break;
            case 3:
                in = new CountingInputStream(new InflaterInputStream(stream));
                break;
            default:
                in = stream;
        }

        this.stream = in;

        // A null stream is kept as it is; getSize and close both check for it.
        if (this.stream != null) {
            this.stream.setContentType(contentType);
        }

        this.contentType = contentType;
        this.codec = codec;
    }

    public final long getSize() {
        // Returns whatever size the stream reports, which can be -1, as DimeRecordStream reports
        // while its record is still open.
        return this.stream == null ? 0L : this.stream.size();
    }

    public final void close() throws IOException {
        if (this.stream != null) {

            // drain any unread data before closing
            try {
                // Draining reads 1 KB blocks while available() is positive. Any error here is
                // swallowed so that the close below still runs.
                if (this.stream != null && this.stream.available() > 0) {
                    byte[] buffer = new byte[1024];

                    while (this.stream.available() > 0) {

                        int read = this.stream.read(buffer);

                        if (read == -1) {
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
                // ignored
            }

            this.stream.close();
            // Clearing the field makes a second close a no-op.
            this.stream = null;

        }

    }

    public final void writeTo(OutputStream output) throws IOException {
        StreamCopier.copy(this.stream, output);
    }

    private Chunk() {
    }

}
