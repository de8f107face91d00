/*
 * Buffers characters from a Reader in a circular array, with two parallel arrays recording each
 * character's line and column. A tokenizer marks a token start with BeginToken, reads ahead with
 * readChar, and steps back with backup. GetImage and the get...Line/Column methods then describe
 * the span from tokenBegin to bufpos. When full, the buffer restarts at index 0 if the current
 * token leaves room, and grows otherwise.
 */
package app;

import java.io.IOException;
import java.io.Reader;

public class CharStream {
	/**
	 * Grows all three parallel arrays by 2048 and moves the current token to index 0. When wrapAround is
	 * true the data has wrapped, so the tail from tokenBegin is joined with the head up to bufpos.
	 */
	private void ExpandBuffer(boolean wrapAround) {
		char ac[] = new char[bufsize + 2048];
		int ai[] = new int[bufsize + 2048];
		int ai1[] = new int[bufsize + 2048];
		try {
			if (wrapAround) {
				System.arraycopy(buffer, tokenBegin, ac, 0, bufsize
						- tokenBegin);
				System.arraycopy(buffer, 0, ac, bufsize - tokenBegin, bufpos);
				buffer = ac;
				System.arraycopy(bufline, tokenBegin, ai, 0, bufsize
						- tokenBegin);
				System.arraycopy(bufline, 0, ai, bufsize - tokenBegin, bufpos);
				bufline = ai;
				System.arraycopy(bufcolumn, tokenBegin, ai1, 0, bufsize
						- tokenBegin);
				System.arraycopy(bufcolumn, 0, ai1, bufsize - tokenBegin,
						bufpos);
				bufcolumn = ai1;
				bufend = bufpos += bufsize - tokenBegin;
			} else {
				System.arraycopy(buffer, tokenBegin, ac, 0, bufsize
						- tokenBegin);
				buffer = ac;
				System.arraycopy(bufline, tokenBegin, ai, 0, bufsize
						- tokenBegin);
				bufline = ai;
				System.arraycopy(bufcolumn, tokenBegin, ai1, 0, bufsize
						- tokenBegin);
				bufcolumn = ai1;
				bufend = bufpos -= tokenBegin;
			}
		} catch (Throwable throwable) {
			throw new Error(throwable.getMessage());
		}
		bufsize += 2048;
		available = bufsize;
		tokenBegin = 0;
	}

	public final char BeginToken() throws IOException {
		// Setting -1 first tells readChar that no token needs keeping, so a full buffer may
		// restart at index 0 instead of growing.
		tokenBegin = -1;
		char c = readChar();
		tokenBegin = bufpos;
		return c;
	}

	public final char readChar() throws IOException {
		// Characters already stepped back over are returned from the buffer again, without
		// rereading or recomputing their positions.
		if (backupCount > 0) {
			backupCount--;
			if (++bufpos == bufsize)
				bufpos = 0;
			return buffer[bufpos];
		}
		if (++bufpos >= bufend) {
			// Readable space is used up here. For example, with bufsize 4096 and tokenBegin 3000,
			// reading restarts at 0 with available 3000, which keeps the token intact.
			if (bufend == available) {
				if (available == bufsize) {
					if (tokenBegin > 2048) {
						bufend = 0;
						bufpos = 0;
						available = tokenBegin;
					} else if (tokenBegin < 0) {
						bufend = 0;
						bufpos = 0;
					} else {
						ExpandBuffer(false);
					}
				} else if (available > tokenBegin)
					available = bufsize;
				else if (tokenBegin - available < 2048)
					ExpandBuffer(true);
				else
					available = tokenBegin;
			}
			try {
				int i;
				// End of input closes the reader and is reported as an IOException.
				if ((i = reader.read(buffer, bufend, available - bufend)) == -1) {
					reader.close();
					throw new IOException();
				}
				bufend += i;
			} catch (IOException ioexception) {
				// Undoing the advance leaves the position unchanged after a failed read; with no
				// token marked, the token starts here.
				bufpos--;
				backup(0);
				if (tokenBegin == -1)
					tokenBegin = bufpos;
				throw ioexception;
			}
		}
		char c = buffer[bufpos];
		column++;
		// A line break takes effect on the character after it, and CR directly followed by LF
		// counts as one break.
		if (sawLF) {
			sawLF = false;
			line += column = 1;
		} else if (sawCR) {
			sawCR = false;
			if (c == '\n')
				sawLF = true;
			else
				line += column = 1;
		}
		switch (c) {
		case '\r':
			sawCR = true;
			break;

		case '\n':
			sawLF = true;
			break;

		case '\t':
			// Tabs move to the next multiple of tabSize: with 8, a tab read at column 3 becomes 2,
			// then 2 + 6 = 8.
			column--;
			column += tabSize - column % tabSize;
			break;
		}
		bufline[bufpos] = line;
		bufcolumn[bufpos] = column;
		return c;
	}

	public final int getEndColumn() {
		return bufcolumn[bufpos];
	}

	public final int getEndLine() {
		return bufline[bufpos];
	}

	public final int getBeginColumn() {
		return bufcolumn[tokenBegin];
	}

	public final int getBeginLine() {
		return bufline[tokenBegin];
	}

	public final void backup(int i) {
		backupCount += i;
		// Stepping back past index 0 wraps to the end of the circular buffer.
		if ((bufpos -= i) < 0)
			bufpos += bufsize;
	}

	private CharStream(Reader reader, int startLine, int startColumn, int bufferSize) {
		bufpos = -1;
		column = 0;
		line = 1;
		sawCR = false;
		sawLF = false;
		bufend = 0;
		backupCount = 0;
		tabSize = 8;
		this.reader = reader;
		line = startLine;
		column = startColumn - 1;
		available = bufsize = 4096;
		buffer = new char[4096];
		bufline = new int[4096];
		bufcolumn = new int[4096];
	}

	public CharStream(Reader reader, int startLine, int startColumn) {
		this(reader, startLine, startColumn, 4096);
	}

	public final void reInit(Reader reader, int startLine, int startColumn, int bufferSize) {
		this.reader = reader;
		line = startLine;
		column = startColumn - 1;
		if (buffer == null || 4096 != buffer.length) {
			available = bufsize = 4096;
			buffer = new char[4096];
			bufline = new int[4096];
			bufcolumn = new int[4096];
		}
		sawCR = false;
		sawLF = false;
		bufend = 0;
		backupCount = 0;
		tokenBegin = 0;
		bufpos = -1;
	}

	public final String GetImage() {
		// When bufpos has wrapped below tokenBegin, the text is the tail from tokenBegin joined
		// with the head up to bufpos.
		if (bufpos >= tokenBegin)
			return new String(buffer, tokenBegin, bufpos - tokenBegin + 1);
		else
			return new String(buffer, tokenBegin, bufsize - tokenBegin)
					+ new String(buffer, 0, bufpos + 1);
	}

	public CharStream() {
	}

	private Reader reader;

	private char buffer[];

	private int bufline[];

	private int bufcolumn[];

	private int column;

	private int line;

	private boolean sawCR;

	private boolean sawLF;

	private int bufpos;

	private int bufend;

	private int tokenBegin;

	private int available;

	private int bufsize;

	private int backupCount;

	private int tabSize;
}
