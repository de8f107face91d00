/*
 * Exposes one DimeRecord's payload as an ArchiveEntryStream, passing reads to the record until
 * close releases it.
 */
package app;

import arc.message.DimeRecord;
import arc.network.Network;

import java.io.IOException;

final class DimeRecordStream extends ArchiveEntryStream {
    private DimeRecord record;

    public DimeRecordStream(DimeRecord record) {
        this.record = record;
    }

    @Override
    public final long remaining() {
        // Reports the record's length field while the record is held, and 0 after close.
        return this.record != null ? this.record.length : 0L;
    }

    @Override
    public final long size() {
        // Reports an unknown size (-1) while the record is held, and 0 after close.
        return this.record != null ? -1L : 0L;
    }

    @Override
    public final void close() throws IOException {
        try {
            if (this.record != null) {
                this.record.close();
                // Clearing the record makes repeated close calls no-ops. Any failure surfaces as
                // an IOException that keeps only the message.
                this.record = null;
            }
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public final int read() {
        return this.record.read();
    }

    @Override
    public final int read(byte[] b, int offset, int length) throws Network.ExIO {
        try {
            return this.record.read(b, offset, length);
        } catch (IOException e) {
            // IOExceptions from the record become Network.ExIO with only the message kept.
            throw new Network.ExIO(e.getMessage());
        }
    }
}
