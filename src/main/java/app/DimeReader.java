/*
 * Turns a stream of DIME records into chunks: each call to next reads one DimeRecord from the
 * input and wraps it as a Chunk whose stream reads that record's payload. hasMore is true before
 * the first read. After that it stays true until the last record read has its message-end flag
 * set. The first record must carry the message-begin flag. closeRemaining releases the current
 * record, then reads and closes each following record up to the message end.
 */
package app;

import arc.message.DimeRecord;
import arc.network.Network;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads a data stream composed of DIME records, as a sequence of "chunks".
 */

public class DimeReader implements ChunkSource {
    private DataInputStream input;
    private boolean first = true;
    private DimeRecord record = null;

    private Vector chunks = null;
    private int chunkCount = 0;
    private int index = -1;
    private boolean done = false;
    private ProgressListener listener = null;

    public DimeReader(DataInputStream input) {
        super();
        this.input = input;
    }

    private DimeReader() {
    }

    public final boolean hasMore() {
        if (this.input == null) {
            return false;
        }

        if (this.first) {
            return true;
        }

        // If the first read failed, first is already false while record is still null, so reading
        // stops here.
        if (this.record == null) {
            return false;
        }

        if (this.record.isMessageEnd()) {
            return false;
        }

        return true;
    }

    public final Chunk next() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        if (!this.hasMore()) {
            return null;
        }

        try {
            this.record = new DimeRecord(this.input);
        } catch (IOException ioex) {
            this.first = false;
            throw new Network.ExIO(ioex.getMessage());
        }

        if (this.first) {
            if (!this.record.isMessageBegin()) {
                throw new DimeRecord.ExInvalidDIMEFormat("Expected beginning of DIME record.");
            }

            this.first = false;
        }

        int type = this.record.getType();
        String contentType = this.record.getTypeName();

        // Record types 0 and 3 are rejected. Type 4 is delivered as type 1 with content type
        // application/octet-stream. Types 1, 2 and any other value pass through unchanged.
        switch (type) {
            case 0:
                throw new DimeRecord.ExInvalidDIMEFormat("The first chunk of a record cannot be of type UNCHANGED.");
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                throw new DimeRecord.ExInvalidDIMEFormat("Payloads of unknown type not supported.");
            case 4:
                type = 1;
                contentType = "application/octet-stream";
                break;
            default:
                break;
        }

        // The chunk uses the default codec, so its stream reads the record payload as it is.
        Chunk ck = new Chunk(type, contentType, new DimeRecordStream(this.record));

        this.index--;
        return ck;
    }

    public final void closeRemaining() throws DimeRecord.ExInvalidDIMEFormat, IOException {

        // The current record is released first. It stays set, so hasMore reads its message-end
        // flag and the loop reads the records still left on the connection.
        if (this.record != null) {
            this.record.close();
        }

        while (this.hasMore()) {
            Chunk chunk = this.next();
            chunk.close();
        }
    }

    public final int remaining() {
        // No record count is read ahead, so Integer.MAX_VALUE is returned in place of a count.
        return Integer.MAX_VALUE;
    }

    public final void markDone(boolean done) {
        this.done = true;
    }

    public final boolean isDone() {
        return this.done;
    }



}
