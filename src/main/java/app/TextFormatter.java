package app;

/**
 * Formats an element's text for display; null means the plain text.
 */
public interface TextFormatter {
	String format(String text);
}
