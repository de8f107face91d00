/*
 * Puts a BufferedOutputStream of the given size in front of a SeekableOutputStream and forwards
 * each write and flush to it; subclasses supply isSeekable and seek.
 */
package app;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that buffers writes into a seekable stream.
 */
public abstract class BufferedStorage extends OutputStream {
  private BufferedOutputStream buffer;
  private boolean closeOut;

  protected BufferedStorage(SeekableOutputStream out, int bufferSize, Object unused, boolean closeOut) {
    this.buffer = new BufferedOutputStream(out, bufferSize);
    this.closeOut = closeOut;
  }

  @Override
  public void write(int b) throws IOException {
    buffer.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    buffer.write(b, off, len);
  }

  @Override
  public void flush() throws IOException {
    buffer.flush();
  }

  /** Flush, and close the underlying stream if asked to at construction. */
  @Override
  public void close() throws IOException {
    // Closing the BufferedOutputStream flushes it and closes the wrapped stream; otherwise only
    // the buffered bytes are pushed through, and the caller keeps the stream open.
    if (closeOut) {
      buffer.close();
    } else {
      buffer.flush();
    }
  }

  public abstract boolean isSeekable();

  protected abstract void seek(long offset) throws IOException;
}
