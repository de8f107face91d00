package app;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream wrapper that provides position context for a decorated stream
 * that may support seek.
 */
public final class SeekableInputStream extends ArchiveEntryStream {
  /** Underlying stream. */
  private InputStream source;

  /** Length of the data, or -1 if unknown. */
  private long length;

  /** Current position within the stream. */
  private long position;

  /** True if the stream should be closed when this stream is closed. */
  private boolean closeSource;

  /**
   * Construct.
   * 
   * @param source source stream
   * @param length length of data available (-1 if unknown)
   */
  public SeekableInputStream(final InputStream source, final long length) {
    // Position counts from wherever the source stands now, not from the start of the source.
    this.source = source;
    this.length = length;
    position = 0L;
    // The source belongs to this stream and is closed with it.
    closeSource = true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final long getPosition() {
    return position;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isSeekable() {
    // Only an ArchiveEntryStream source can be repositioned. Any other source is read strictly
    // forward.
    if (source instanceof ArchiveEntryStream) {
      return ((ArchiveEntryStream)source).isSeekable();
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final long seek(final long offset) {
    try {
      // Seeking to the current position returns without touching the source.
      if (offset == this.position) {
        return this.position;
      }

      if (source instanceof ArchiveEntryStream) {
        final ArchiveEntryStream seekable = (ArchiveEntryStream)source;
        final long sourceBase = seekable.getPosition();

        if (sourceBase < 0L) {
          throw new IOException("Invalid stream position: " + sourceBase);
        }

        // This is the source position that matches offset 0 of this stream. Example: with the
        // source at 1000 and this stream at 200, the base is 800, so seek(50) asks the source for
        // 850.
        final long positionBase = sourceBase - position;

        if (length != -1L && offset >= length) {
          throw new IOException("Attempt to seek past end of stream (size="
                                + length + "): " + offset);
        }

        // The result is mapped back from the position the source actually reached, not the one
        // requested.
        this.position = seekable.seek(positionBase + offset) - positionBase;
      }

      // With a source that cannot seek, the position is left as it was and returned unchanged.
      return this.position;
    } catch (final Throwable t) {
      // sneakyThrow never returns; the throw only tells the compiler this path ends. Checked
      // exceptions such as the IOExceptions above reach the caller undeclared and unwrapped.
      throw sneakyThrow(t);
    }
  }

  /**
   * Rethrow any throwable without declaring it.
   * 
   * @param thrown throwable to rethrow
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown)
                                                                                          throws T {
    throw (T)thrown;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int read(byte[] b, int offset, int length) throws IOException {
    // A closed stream reports end of data.
    if (source == null) {
      return -1;
    }

    // Reaching the declared length is the normal end. With a length of -1 this never matches.
    if (this.position == this.length) {
      return -1;
    }

    int toRead;

    // Clamp the request so no read crosses the declared length. Example: length 100, position 90
    // and a request of 50 read at most 10.
    if ((this.length == (-1L))
        || ((this.position + length) <= this.length)) {
      toRead = length;
    } else {
      toRead = (int)(this.length - this.position);
    }

    final int count = source.read(b, offset, toRead);

    // The source ending while more data is expected is reported as an error rather than as -1.
    // With an unknown length, the end of the source is the end of the data.
    if (count == (-1)) { // EOF found.
      if (this.length == (-1L)) {
        return -1;
      }
      throw new EOFException("End of stream found (EOF). "
                             + "Attempting to read " + toRead
                             + " byte(s). Read " + this.position
                             + " byte(s) so far. " + "Expected to read a total of "
                             + this.length + " byte(s)");
    } else if (count < (-1)) {
      throw new IOException("Underlying stream indicated it has read less than -1 bytes: "
                            + count);
    }

    this.position += count;
    return count;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int read() throws IOException {
    if (this.position == this.length) {
      return -1;
    }
    final int returnValue = source.read();

    // Only a byte actually returned advances the position. A result of -1 leaves it unchanged.
    if (returnValue >= 0) {
      ++this.position;
    }

    return returnValue;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final long remaining() {
    // After close, remaining and size both report 0.
    if (source == null) {
      return 0L;
    }
    // An unknown length leaves the rest unknown too.
    return (this.length == -1L) ? -1L : (this.length - this.position);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final long size() {
    if (source == null) {
      return 0L;
    }
    return this.length;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void skipRemaining() throws IOException {
    // skip may move less than asked, so the position follows what each call skipped. After a
    // skip of 0 one byte is read instead, which throws an EOFException at the end of the source.
    while (remaining() > 0L) {
      final long skipped = source.skip(remaining());
      if (skipped > 0L) {
        this.position += skipped;
      } else {
        read(new byte[1], 0, 1);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void close() throws IOException {
    // Clearing the flag makes a second close a no-op. The null source makes later reads return -1.
    if (closeSource) {
      source.close();
      source = null;
      closeSource = false;
    }
  }
}
