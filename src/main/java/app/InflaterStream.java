package app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

/**
 * Reads entry data from the source, either as stored or inflated. A CRC32 is kept over the bytes
 * handed out, and reading stops at the limit set for each entry.
 */
final class InflaterStream extends ArchiveEntryStream
{
    private ArchiveEntryStream  source;
    private Inflater            inflater;
    private ReadBuffer          buffer;
    private byte[]              scratch;
    private long                position;
    private long                limit;
    /**
     * Only ever set false, so close() releases the source without closing it.
     */
    private boolean             closeSource;

    private CRC32               crc;

    /** Construct an InflaterStream instance. */
    public InflaterStream(ArchiveEntryStream source)
    {
        this(source, false);
    }

    /** Construct an InflaterStream instance; the source is not closed by this stream. */
    private InflaterStream(ArchiveEntryStream source, boolean dupe)
    {
        this.source = source;
        this.position = 0;
        // -1 until setLimit is called, so setLimit must come before entry data is read through
        // read().
        this.limit = -1;
        this.buffer = new ReadBuffer(source);
        this.scratch = new byte[8];
        this.crc = new CRC32();
        this.inflater = null;
        this.closeSource = false;
    }

    /** Return true if the underlying stream can seek(). */
    @Override
    public boolean canSeek() {
        // inflater is never set back to null, so after startInflating this stream can no longer
        // seek.
        return this.inflater == null && this.source.canSeek();
    }

    /** Return the current file seek position of the archive file. */
    @Override
    public long sourcePosition() throws IOException {
        return this.source.sourcePosition();
    }

    /** Seek the source to the specified position; not allowed while inflating. Disables the CRC32 check. */
    @Override
    public long seek(long sourcePos) throws IOException
    {
        if (!this.canSeek())
            throw new IOException("Cannot seek in compressed stream");

        // avoid expensive file seek if we're already in position
        if (sourcePos == this.source.sourcePosition())
            return sourcePos;

        sourcePos = this.source.seek(sourcePos);
        // Once seek has run, the bytes read no longer form one contiguous run, so the CRC is
        // dropped for good. Callers must check hasCrc before finishCrc.
        this.crc = null;
        // Bytes already buffered belong to the old position.
        this.buffer.reset();
        return sourcePos;
    }

    /** Jump directly to the specified source archive file position. */
    public long seekUnchecked(long sourcePos) throws IOException
    {
        // avoid expensive file seek if we're already in position
        if (sourcePos == this.source.sourcePosition())
            return sourcePos;

        // Skips the canSeek check, so it also works while inflating. Inflater and CRC state are
        // reset for the new position rather than dropped.
        sourcePos = this.source.seek(sourcePos);
        if (this.inflater != null) this.inflater.reset();
        if (this.crc != null) this.crc.reset();
        this.buffer.reset(); // flush buffer after any file seek
        return sourcePos;
    }

    /** Prepare this stream for extracting a compressed entry. */
    public void startInflating()
    {
        // From here on, entry bytes pass through the inflater and seek() is refused.
        this.inflater = new Inflater();
        this.buffer.data = new byte[4*1024];
    }

    // Reading of primitives

    /** Read a simple boolean by reading a single byte, 0x0 = false, else true. */
    public boolean readBoolean() throws IOException
    {
        // Primitive reads take bytes straight from the buffer, without inflation, limit or CRC.
        this.buffer.read(this.scratch, 0, 1, true);
        // Any nonzero byte counts as true.
        return this.scratch[0] != 0;
    }

    /** Read a string prefixed by a 4-byte integer length value. */
    public String readString() throws IOException
    {
        int size = this.readInt();
        // A negative length is rejected; a length of zero gives null, not an empty string.
        if (size < 0)
            throw new IOException("Invalid string length: " + size);
        if (size == 0)
            return null;

        // read in chunks so memory grows only with the bytes actually present
        byte[] chunk = new byte[Math.min(size, 4*1024)];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        // The length counts bytes, not characters. For 10000 bytes the chunks are 4096, 4096 and
        // 1808.
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            this.buffer.read(chunk, 0, count, true);
            bytes.write(chunk, 0, count);
            remaining -= count;
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /** Read a simple integer. */
    public int readInt() throws IOException
    {
        this.buffer.read(this.scratch, 0, 4, true);
        return ByteCodec.readInt(this.scratch, 0);
    }

    /** Read a simple long. */
    public long readLong() throws IOException
    {
        this.buffer.read(this.scratch, 0, 8, true);
        return ByteCodec.readLong(this.scratch, 0);
    }

    // Reading of Archive Entries

    /** Return true if a CRC32 checksum is being computed. */
    public boolean hasCrc() {
        return this.crc != null;
    }

    /** Finish the current CRC32 calculation and return. */
    public long finishCrc() throws IOException {
        // Inflates the rest of the entry into scratch and discards it, so the CRC covers the whole
        // entry even if the caller stopped reading early.
        if (this.inflater != null) {
            while (!this.inflater.finished())
                if (this.readDecoded(this.scratch, 0, this.scratch.length) == -1) break; // decode the rest of the stream
        }
        // Throws if seek() has dropped the CRC.
        return this.crc.getValue();
    }

    /** Set the maximum length of the stream, and reset the position, the CRC32 and the inflater. */
    public void setLimit(long limit) {
        // Starts a new entry: position goes back to 0, and CRC and inflater state are cleared.
        this.position = 0;
        this.limit = limit;
        if (this.crc != null) this.crc.reset();
        if (this.inflater != null) this.inflater.reset();
    }

    /** Read a single byte from either the uncompressed, or decompressed stream (if inflater is present.) */
    @Override
    public int read() throws IOException
    {
        int read = this.read(this.scratch, 0, 1);
        while (read == 0) read = this.read(this.scratch, 0, 1);
        if (read == -1) return -1;
        // Converts the signed byte to 0..255: a byte of -16 (0xF0) becomes 240.
        return (this.scratch[0] < 0) ? this.scratch[0] + 256 : this.scratch[0];
    }

    /** Read a stream of bytes from the source stream (decompressed if the inflater is present). */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        int read = this.readDecoded(buffer, offset, length);
        while (read == 0) read = this.readDecoded(buffer, offset, length);
        return read;
    }

    /** Read up to length bytes, returning 0 when more input is needed and -1 at the end of the stream. */
    private int readDecoded(byte[] buffer, int offset, int length) throws IOException
    {
        // the entry ends at its limit, or when inflating at the end of its compressed data
        if (this.inflater == null ? this.position >= this.limit : this.inflater.finished()) return -1;
        // don't allow reading past the end of the stream
        if ((this.position + length) > this.limit)
            length = (int) (this.limit - this.position);

        // The length is clamped first: with limit 100, position 90 and length 32, at most 10 bytes
        // are read.
        if (this.inflater == null) {
            // not compressed, read the uncompressed array
            int read = this.buffer.read(buffer, offset, length, false);
            if (read == -1) return -1; // stream exhausted
            if (read == 0) return 0; // buffer is empty, refill and return 0 to continue reading
            if (this.crc != null) this.crc.update(buffer, offset, read);
            this.position += read;
            return read;
        }

        // inflate the next input block, read decoded bytes to the caller's buffer (refill buffer if necessary)
        if (this.inflater.needsInput()) {
            // Input is handed over only when the inflater has used up the previous block.
            this.buffer.fill(); // refill the buffer
            this.inflater.setInput(this.buffer.data, this.buffer.offset, this.buffer.available());
            // All buffered bytes are marked as consumed; any surplus is given back once the
            // inflater finishes.
            this.buffer.offset += this.buffer.available(); // advance the buffer's offset past these bytes
        }

        try {
            // zero bytes of output is allowed
            int inflated = this.inflater.inflate(buffer, offset, length);
            if (inflated > 0) {
                if (this.crc != null) this.crc.update(buffer, offset, inflated);
                this.position += inflated;
            }

            // rollback any extra bytes past the end of the stream (if inflater is not finished, then remaining = 0)
            if (this.inflater.finished()) {
                // Gives back input that lies past the end of the compressed data. If 4096 bytes
                // were supplied and the data ended after 4000, offset moves back by 96 so those
                // bytes can be read next.
                this.buffer.offset -= this.inflater.getRemaining();
            }
            // At the limit, data the inflater still holds back lies past the end of the entry.
            else if (inflated == 0 && this.position >= this.limit && !this.inflater.needsInput()) return -1;
            return inflated; // return 0..N decoded bytes to the caller

        } catch (Throwable t) {
            // Only the message of the inflater's error is kept.
            throw new IOException(t.getMessage());
        }
    }

    /** The length of the current entry stream is unknown; always -1. */
    @Override
    public long length() {
        return -1;
    }
    
    /** The remaining bytes on the current entry are unknown; always -1. */
    @Override
    public long remaining() {
        return -1;
    }

    // cleanup

    /** Close the input stream (and the underlying input stream if closeSource = true). */
    @Override
    public void close() throws IOException
    {
        if (this.source == null) return; // already closed
        if (this.closeSource) this.source.close();
        // Later calls that use source fail once it is null.
        this.source = null;
    }

} //class: InflaterStream
