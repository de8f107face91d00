/*
 * Serves chunks added with addChunk from an in-memory list in the order they were added. index
 * marks the next chunk to hand out, and remaining counts the chunks after it.
 */
package app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListChunkSource implements ChunkSource {
    private List chunks = new ArrayList(2);
    private int index = 0;
    /**
     * Set by callers; while holds is positive, closeRemaining closes nothing.
     */
    public int holds = 0;

    public ListChunkSource() {
        this(0, 0);
    }

    private ListChunkSource(int i, int j) {
    }

    public final void addChunk(Chunk chunk) {
        this.chunks.add(chunk);
    }

    public final Iterator iterator() {
        // The iterator covers every chunk ever added, including chunks next has already returned.
        return this.chunks.iterator();
    }

    public final boolean hasMore() {
        return this.index < this.chunks.size();
    }

    public final Chunk next() {
        if (!this.hasMore()) {
            return null;
        } else {
            return (Chunk) this.chunks.get(this.index++);
        }
    }

    public final void closeRemaining() {
        if (this.holds <= 0) {
            // Every chunk in the list is closed, not only those after index, and a failure on one
            // chunk does not stop the rest.
            Iterator it = this.chunks.iterator();

            while (it.hasNext()) {
                Chunk chunk = (Chunk) it.next();

                try {
                    chunk.close();
                } catch (Throwable ignored) {
                    // ignored
                }
            }

        }
    }

    public final int remaining() {
        return this.chunks.size() - this.index;
    }

    /**
     * The flag is ignored, and isDone always returns false.
     */
    public final void markDone(boolean done) {
    }

    public final boolean isDone() {
        return false;
    }
}
