/*
 * Sequence of chunks taken one at a time with next, with counts, done marking, and closing of
 * leftover chunks.
 */
package app;

import arc.message.DimeRecord;

import java.io.IOException;

public interface ChunkSource {
    int remaining();

    boolean hasMore();

    Chunk next() throws DimeRecord.ExInvalidDIMEFormat, IOException;

    void closeRemaining() throws DimeRecord.ExInvalidDIMEFormat, IOException;

    boolean isDone();

    void markDone(boolean done);
}
