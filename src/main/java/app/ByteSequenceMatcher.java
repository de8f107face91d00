package app;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Matches a byte sequence against the contents of a file.
 */
public final class ByteSequenceMatcher extends FileMatcher {

	/**
	 * Constructor that is called internally to initialize fields.
	 */
	public ByteSequenceMatcher(final String name, final String text,
			final long start, final long end) {
		// getBytes() encodes with the platform default charset, so non-ASCII patterns depend on
		// it.
		this(name, text.getBytes(), start, end);
	}

	/**
	 * Constructor that is called internally to initialize fields.
	 */
	public ByteSequenceMatcher(final String name, final byte[] text,
			final long start, final long end) {
		super(name);
		m_buffer = text;
		m_start = start;
		m_end = end;
	}

	/**
	 * Return true if match.
	 */
	public final boolean match(final FileSystemCompiler compiler, final FileSource source)
			throws IOException {

		/** Abort if any other type besides a document */
		final File file = source.getFile(0);

		// Directories never match.
		if (file.isDirectory()) {
			return (false);
		}

		/** Read in file and do a quick compare */
		final int max = 512;
		final byte[] temp = new byte[max];
		int expected, count, position;
		FileInputStream in;
		boolean match;

		match = false;
		position = 0;

		in = new FileInputStream(file);
		try {

			if (m_start > 0) {
				in.skip(m_start);
			}
			// Bytes scanned: the pattern length when m_end is -1, else m_end - m_start (at most
			// Integer.MAX_VALUE). Example: start 8, end -1, 4-byte pattern reads bytes 8 to 11.
			expected = (int) ((m_end) == -1 ? m_buffer.length
					: Math.min(m_end - m_start, Integer.MAX_VALUE));

			while (!match && (expected > 0) && ((count = in.read(temp, 0, Math.min(expected, max))) != -1)) {
				for (int index = 0; index < count; ++index) {
					// Pattern bytes must occur consecutively; a mismatch goes back to the longest
					// start of the pattern that ends with this byte, so "ab" is found in "aab".
					if (m_buffer[position] == temp[index]) {
						if (++position == m_buffer.length) {
							match = true;
							break;
						}
					} else {
						final int matched = position;
						while (position > 0 && !(m_buffer[position - 1] == temp[index]
								&& Arrays.equals(m_buffer, 0, position - 1, m_buffer, matched - position + 1, matched)))
							position--;
					}
				}
				expected -= count;
			}
		}

		finally {
			// Closed even when reading throws.
			in.close();
		}
		return (match);
	}

	/**
	 * The bytes being compared to.
	 */
	private byte[] m_buffer;

	/**
	 * If greater than zero, the offset where reading starts.
	 */
	private long m_start;

	/**
	 * End offset, or -1 to use the length of the byte sequence.
	 */
	private long m_end;
}
