package app;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Seekable output stream backed by a random access file.
 */
public final class RandomAccessFileStream extends SeekableOutputStream {
  /**
   * Writes and seeks share this file's single pointer, so each write lands wherever the last seek
   * or write left it.
   */
  private RandomAccessFile file;

  /**
   * Construct from random access file.
   * 
   * @param file file
   */
  public RandomAccessFileStream(RandomAccessFile file) {
    this.file = file;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void write(byte[] b, int off, int len) throws IOException {
    file.write(b, off, len);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isSeekable() {
    // A random access file can always be repositioned, so seeking is always offered.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void seek(long offset) throws IOException {
    file.seek(offset);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void write(int b) throws IOException {
    file.write(b);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void close() throws IOException {
    file.close();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void flush() {
  }
}
