package app;

import java.io.IOException;
import java.util.Vector;

/**
 * A holder for service inputs and outputs.
 */
public final class OutputCollector {

	public Vector streams;
	public CompositeOutput archives;

	/**
	 * Create a container for streams and archive outputs.
	 */
	public OutputCollector() {
		// Both stay null until something is added, so either may be passed on as null.
		this.streams = null;
		this.archives = null;
	}

	/**
	 * Add a stream to the collection.
	 * 
	 * @param stream
	 *            the stream to add
	 */
	public final void addStream(OutputEntry stream) {
		if (streams == null) {
			streams = new Vector(1);
		}
		streams.add(stream);
	}

	/**
	 * Add an archive output to the collection.
	 * 
	 * @param archive
	 *            the archive to add
	 */
	public final void addArchive(ArchiveOutput archive) {
		if (archives == null) {
			archives = new CompositeOutput();
		}
		// Archives are kept in the order they were added; CompositeOutput sends streams to them in
		// that order.
		this.archives.entries.add(archive);
	}

	/**
	 * Close all streams and archives that have been collected by this
	 * collector.
	 */
	public final void close() throws IOException {
		// Streams are closed before archives; an exception from one stops the rest from being
		// closed.
		if (streams != null) {
			for (int i = 0; i < streams.size(); i++) {
				OutputEntry stream = (OutputEntry) streams.get(i);
				stream.close();
			}
		}
		if (archives != null) {
			archives.close();
		}
	}
}
