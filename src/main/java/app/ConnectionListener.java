package app;

import java.io.IOException;

/**
 * Handler for a URL scheme: makes the input or the output for a name of that scheme.
 */
public interface ConnectionListener {
	OutputEntry createInput() throws IOException;

	ArchiveOutput createOutput();
}
