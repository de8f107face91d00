package app;

import java.io.IOException;

/**
 * Receives the batches of records a RecordBuffer writes.
 */
public interface RecordSink {
	/**
	 * Announces a batch of count records and size bytes; returns the batch's sequence number.
	 */
	long beginBatch(int count, int size, long lastSequence) throws IOException;

	void write(byte[] data, int offset, int length) throws IOException;

	void writeHeader(byte[] data, int offset, int length) throws IOException;
}
