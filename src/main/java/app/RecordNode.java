package app;

/**
 * A node whose values are recorded: its id, path and current value.
 */
public interface RecordNode {
	long getId();

	NodePath getPath();

	String getValue();
}
