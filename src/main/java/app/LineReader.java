/*
 * Reads a stream one line at a time through a 512-byte buffer and splits the current line into
 * words. Call advance to load line, then nextToken for single space-separated words or
 * nextRestOfLine for all that remains; both share scanPosition, which advance resets to zero.
 * ChunkedInputStream reuses the static readLineInto.
 */
package app;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LineReader
extends StreamBase {
	public LineReader(final InputStream stream)
	{
		this.source = (new InputBuffer(new BufferedInputStream(stream, 512)));
		this.line = new StringBuffer();
		this.useCachedLine = true;
		this.scanPosition = 0;
		this.token = (new StringBuffer());
	}

	public final boolean advance()
	throws IOException
	{
		// Unless useCachedLine was set false, line is cleared first; otherwise the new line is
		// appended to the kept text and the flag returns to true.
		if (useCachedLine)
		{
			line.setLength(0);
		} else
		{
			useCachedLine = true;
		}
		scanPosition = 0;
		return LineReader.readLineInto(source, line);
	}

	public final String nextToken()
	{
		scanLine(false);

		final String text;
		if (token.length() == 0)
		{
			text = null;
		} else
		{
			text = token.toString();
		}

		return text;
	}

	public final String nextRestOfLine()
	{
		scanLine(true);

		final String result; if (token.length() == 0)
		{
			result = null;
		} else
		{
			result = token.toString();
		}

		return result;
	}
	//utilities...
	public static boolean readLineInto(
		final InputStream source,
		final StringBuffer stringBuffer
	)
	throws IOException
	{
		//read
		boolean looking = true;
		// Each byte is stored as one char; '\n' or '\r\n' ends the line and is not stored, and end
		// of stream returns false even after partial text was appended.
		while (looking)
		{
			final int nextCharOrStatus;
			switch ((nextCharOrStatus = source.read()))
			{
				case -1: //end of stream
				{
					return false;
				}
				case '\r': //'\r' handling, for '\r' and '\r\n'
				{
					if (source.read() == '\n')
					{
						looking = false; //complete line acquired
					}
					break;
				}
				case '\n':
				{
					looking = false; //complete line acquired
					break;
				}
				default:
				{
					stringBuffer.append((char) nextCharOrStatus);
				}
			}
		}

		// A blank line returns false, the same as end of stream.
		if (stringBuffer.length() == 0) //an empty line counts as no line
		{
			return false;
		} else
		{
			return true;
		}
	}

	//helpers...
	private void scanLine(
		final boolean includeSpaces
	)
	{
		token.setLength(0);
		if (scanPosition == line.length())
		{
			return;
		}

		// Example, line "get  a b": nextToken returns "get" and leaves scanPosition at 4, the next
		// call returns "a", then nextRestOfLine returns "b".
		for (
			int looking = 1;
			(looking != 0);
		)
		{
			if (scanPosition == line.length())
			{
				return;
			}

			final char ch;
			switch ((ch = line.charAt(scanPosition)))
			{
				case ' ': //skip leading spaces
				{
					++scanPosition;
					break;
				}
				default:
				{
					looking = 0;
					break;
				}
			}
		}

		for (
			int looking = 1;
			(looking != 0);
		)
		{
			if (scanPosition == line.length())
			{
				return;
			}

			final char ch;
			switch ((ch = line.charAt(scanPosition++)))
			{
				case '\r':
				{
					looking = 0; //CR ends the token
					break;
				}
				case ' ': //space ends the token unless spaces are included
				{
					if (includeSpaces)
					{
						token.append(ch);
					}
					else
					{
						looking = 0;
					}
					break;
				}
				default:
				{
					token.append(ch);
					break;
				}
			}
		}
	}

	//members
	public InputStream source;
	public StringBuffer line;
	public boolean useCachedLine;
	private int scanPosition;
	private StringBuffer token;
}
