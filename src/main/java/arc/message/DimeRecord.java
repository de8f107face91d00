package arc.message;

import arc.archive.ca.impl.io.ArchiveReader;
import app.ArchiveEntryStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Reads the data of one DIME record. It follows chunk headers, so a chunked payload reads as one
 * continuous stream.
 */
final public class DimeRecord extends ArchiveEntryStream {

    private DataInputStream stream;

    private boolean messageBegin;
    private boolean messageEnd;
    private boolean chunked;

    /*
     * Total number of bytes supposed to read for this record.
     * 
     * Note: Total number of bytes does not include the padding added to the
     * stream.
     */
    public long length;
    private long position;

    private int type;
    private String typeName;

    /**
     * Reads the first header at once, so the stream must be positioned at a record header.
     */
    public DimeRecord(DataInputStream in) throws DimeRecord.ExInvalidDIMEFormat, IOException {
        this.stream = in;
        readHeader();
    }

    final public boolean isMessageBegin() {
        return messageBegin;
    }

    final public boolean isMessageEnd() {
        return messageEnd;
    }

    final public int getType() {
        return type;
    }

    @Override
    final public String getTypeName() {
        return typeName;
    }

    @Override
    final public int read(byte[] buffer, int offset, int len) throws IOException {
        // A length of -1 marks the end of the record's data, so every later read returns -1 at
        // once.
        if (length == -1)
            return -1;
        int totCount = 0;
        int blockLen = len;
        while (blockLen > 0) {
            // A length of 0 means the current chunk is used up. If the chunk flag was set, the
            // next header starts the continuation chunk.
            if (length == 0) {
                if (!chunked) {
                    length = -1;
                    return totCount > 0 ? totCount : -1;
                }
                try {
                    readHeader();
                } catch (IOException ex) {
                    throw ex;
                } catch (Throwable ex) {
                    throw new IOException(ex.getMessage());
                }
            }
            int count = blockLen;
            // Clips the request so a read never crosses the chunk end, because padding bytes
            // follow it.
            if ((position + count) > length) {
                count = (int) (length - position);
            }
            blockLen -= count;
            int remaining = count;
            while (remaining > 0) {
                int bytesRead;
                if ((bytesRead = stream.read(buffer, offset, remaining)) == -1) {
                    throw new EOFException("End of data input stream reached while reading DIME record. Attempting to read " + remaining + " byte(s). Current position is " + position + " in a record of length " + length);
                }
                remaining -= bytesRead;
                offset += bytesRead;
            }
            position += count;
            totCount += count;
            // Once a chunk is fully read, its padding is skipped and length is set to 0. The next
            // pass then reads the next header or ends the data.
            if (position == length && length > 0) {
                try {
                    skipPadding(length);
                    length = 0;
                } catch (IOException ex) {
                    throw ex;
                } catch (Throwable ex) {
                    throw new IOException(ex.getMessage());
                }
            }
        }
        return totCount;
    }

    @Override
    @SneakyThrows
    final public int read() {
        byte buf[] = new byte[1];
        if (read(buf, 0, 1) == -1) {
            return -1;
        }
        byte head = buf[0];
        // Maps the signed byte to 0..255 so that -1 can only mean end of data.
        return head < 0 ? head + 256 : head;
    }

    /**
     * Skips to end of current entry.
     * 
     */
    @Override
    @SneakyThrows
    final public void close() {
        try {
            skipToEnd();
            return;
        } catch (IOException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    final public void skipToEnd() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        // Consumes the rest of this chunk and every following chunk. It stops after a chunk whose
        // chunk flag is clear. A failing skip, or the end of the stream, ends that chunk's skipping
        // silently.
        while (chunked || length > 0) {
            if (length > 0) {
                long pos = length - position;
                while (pos > 0) {
                    try {
                        long skipped = stream.skip(pos);
                        // skip may give 0 before the end; a read tells the end of the stream apart.
                        if (skipped == 0) {
                            if (stream.read() == -1) {
                                break;
                            }
                            skipped = 1;
                        }
                        pos -= skipped;
                    } catch (Throwable t) {
                        break;
                    }
                }
                skipPadding(length);
                length = 0;
            }
            if (chunked) {
                readHeader();
            }
        }
    }

    /*
     * Note: this is not the total length (the sum of all chunk lengths)
     * 
     */
    @Override
    final public long getLength() {
        return length;
    }

    @Override
    final public long getAvailable() {
        // -1 means the available byte count is unknown.
        return -1;
    }

    /**
     * The first byte holds the version in its top 5 bits, then the message-begin, message-end and
     * chunk flags. For example, 0x0E is version 1 with begin and end set and no chunking. The data
     * length is 4 bytes big-endian and unsigned: 00 00 01 00 gives 256.
     */
    private void readHeader() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        int head = stream.read();

        // Clears length and chunked before throwing, so a later read reports end of data instead
        // of reading again.
        if (head == -1) {
            length = 0;
            chunked = false;
            throw new EOFException("Unexpected end of stream");
        }
        int version = (head & 0xf8) >> 3;
        if (version != 1) {
            throw new IOException("DIME version 1 supported. Cannot read DIME version " + version);
        }
        messageBegin = (head & 0x04) == 0 ? false : true;
        messageEnd = (head & 0x02) == 0 ? false : true;
        chunked = (head & 0x01) == 0 ? false : true;

        head = stream.read();
        if (head == -1) {
            throw new IOException("Unexpected end of stream");
        }
        // The type is the high nibble of the second byte. Values above 4 are rejected.
        type = (head & 0xf0) >> 4;
        switch (type) {
        case 0:
        case 1:
            break;
        case 2:
            typeName = null;
            break;
        case 3:
            // Unknown
            typeName = null;
            break;
        case 4:
            // None
            typeName = null;
            break;
        default:
            throw new DimeRecord.ExInvalidDIMEFormat("Invalid (reserved) TYPE_T: " + type);
        }

        // read Option length
        int optLength = ArchiveReader.readLength(stream);
        // read ID length
        int idLength = ArchiveReader.readLength(stream);
        // read TYPE length
        int typeLength = ArchiveReader.readLength(stream);

        // read DATA length
        length = ((long) stream.readByte() & 0xFF) << 24 | ((long) stream.readByte() & 0xFF) << 16 | ((long) stream.readByte() & 0xFF) << 8 | ((long) stream.readByte() & 0xFF);

        // skip options
        if (optLength > 0) {
            // Option bytes are discarded together with their padding. For example, 5 option bytes
            // skip 8.
            stream.skipBytes(optLength + computePadding(optLength));
        }
        // read record ID
        if (idLength > 0) {
            byte[] buf = new byte[idLength];
            // The buffer is filled across as many reads as the stream needs; its end is an EOFException.
            stream.readFully(buf);
            new String(buf);
            skipPadding(idLength);
        }
        // read/skip record type
        if (typeLength == 0) {
            if (type != 3)
                typeName = null;
        } else {
            // The Unknown and None types must carry no type name.
            if (type == 3) {
                /* Unknown type with a type length */
                throw new DimeRecord.ExInvalidDIMEFormat("TYPE_LENGTH must be zero if the TYPE_T is set to 0x3 (Unknown)");
            } else if (type == 4) {
                /* None type with a type length */
                throw new DimeRecord.ExInvalidDIMEFormat("TYPE_LENGTH must be zero if the TYPE_T is set to 0x4 (None)");
            }
            byte[] buf = new byte[typeLength];
            stream.readFully(buf);
            typeName = new String(buf);
            skipPadding(typeLength);
        }
        // we have a new record here
        position = 0;
    }

    /**
     * Padding up to the next multiple of 4. For example, a length of 5 gives 3, and a length of 8
     * gives 0.
     */
    private static int computePadding(long len) {
        int pad = (int) (len % 4);
        if (pad > 0) {
            pad = 4 - pad;
        }
        return pad;
    }

    /**
     * A zero length has no padding. A failing skip, or the end of the stream, stops silently.
     */
    private void skipPadding(long len) throws IOException {
        if (len == 0) {
            return;
        }
        int pad = computePadding(len);
        while (pad > 0) {
            try {
                long skipped = stream.skip(pad);
                if (skipped == 0) {
                    if (stream.read() == -1) {
                        break;
                    }
                    skipped = 1;
                }
                pad -= skipped;
            } catch (Throwable t) {
                break;
            }
        }
    }

    public static class ExInvalidDIMEFormat extends Exception {
        public ExInvalidDIMEFormat(String message) {
            super(message);
        }
    }
}
