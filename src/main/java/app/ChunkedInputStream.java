package app;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a chunked stream. Each chunk starts with a hex size line, and a size of zero ends the
 * stream.
 */
public final class ChunkedInputStream
	extends InputStream {
	public ChunkedInputStream(final InputStream source) {
		this.source = source;
		this.remaining = 0;
		this.lineBuffer = (new StringBuffer());
		this.eof = false;
	}

	public final int read() throws IOException {
		if (eof == false && remaining == 0) //get more data
		{
			try
			{
				//read next chunk
				String line;
				// Blank lines are skipped here, including the line break that follows each chunk's
				// data.
				for (
					;
					(
						line = readChunkLine(
							source
						)
					) == null
					;

				) { //keep trying until we get a line
				}

				//parse for chunk size, which ends at the first space
				final int space;
				{
					// Text after the first space is dropped, so "1a ext" gives a size of 26.
					remaining =
						Long.parseLong(
							(space = line.indexOf(' ')) == -1 ?
								line
							:
								line.substring(0, space)
							,
							16
						);
				}

				//check for final chunk
				if (remaining == 0) //final chunk
				{
					eof = true; //terminator chunk means we stop here
				}
			}
			catch (final Throwable nt) {
				// Any failure, including a size that is not hex, is reported as an IOException.
				throw new IOException("Failed with chunked input stream: " + nt.getLocalizedMessage());
			}
		}

		int ec;
		if (eof == true) {
			ec = -1;
		} else if ((ec = source.read()) == -1) {
			ec = -1;
		} else {
			--remaining; //update number of available bytes
		}
		return ec;
	}

	//helpers...
	private String readChunkLine(
		final InputStream source
	)
	throws IOException {
		lineBuffer.setLength(0);
		LineReader.readLineInto(
			source,
			lineBuffer
		);
		final String text;
		if ((text = lineBuffer.toString()).length() == 0) {
			return null;
		} else {
			return text;
		}
	}

	//Members...
	private InputStream source;
	private long remaining;
	private StringBuffer lineBuffer;
	private boolean eof;
}
