package app;

/**
 * A record waiting in a RecordBuffer for the next flush.
 */
final class PendingRecord {
	final RecordNode node;
	final long date;
	final long duration;
	final long sequence;

	PendingRecord(RecordNode node, long date, long duration, long sequence) {
		this.node = node;
		this.date = date;
		this.duration = duration;
		this.sequence = sequence;
	}
}
