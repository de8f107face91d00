package app;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream wrapper that counts the data read from a decorated stream
 * whose length is unknown.
 */
public final class CountingInputStream extends ArchiveEntryStream {
  /** Underlying stream. */
  private InputStream source;

  /** True if source stream should be closed when this stream is closed. */
  private boolean closeSource;

  /** Actual data count read, or -1 if nothing was read yet. */
  private long count;

  /**
   * Construct.
   * 
   * @param source source stream
   */
  public CountingInputStream(final InputStream source) {
    this.source = source;
    this.closeSource = true;
    // The count stays -1 until the first successful read, so size() reports -1 before any data.
    this.count = (-1L);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int read(byte[] b, int offset, int length) throws IOException {
    int nread = source.read(b, offset, length);

    if (nread == -1) {
      return -1;
    }

    // A read of 0 bytes still moves the count from -1 to 0.
    if (this.count == (-1L)) {
      this.count = nread;
    } else {
      this.count += nread;
    }
    return nread;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int read() throws IOException {
    int b = source.read();
    if (b != (-1)) {
      if (this.count == (-1L)) {
        this.count = 1L;
      } else {
        ++this.count;
      }
    }
    return b;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final long remaining() {
    // Always -1, the unknown marker. The entry-stream copy passes it on as an unknown length.
    return (-1L); // unknown
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final long size() {
    // This is the number of bytes read so far, not the total length of the source.
    return this.count;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int available() throws IOException {
    // Passed through so that a copier in unknown-length mode can ask the source whether more data
    // is coming.
    return source.available();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void close() throws IOException {
    // The flag is never cleared here, so every close() call closes the source again.
    if (closeSource) {
      source.close();
    }
  }
}
