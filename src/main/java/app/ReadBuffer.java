package app;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Read-ahead buffer over a source stream. The bytes data[offset..end) are buffered.
 */
final class ReadBuffer {
  byte[] data;
  int offset;
  int end;
  private InputStream source;

  ReadBuffer(InputStream source) {
    this.source = source;
    this.data = new byte[4 * 1024];
  }

  /** Number of buffered bytes. */
  int available() {
    return end - offset;
  }

  /** Drop the buffered bytes. */
  void reset() {
    offset = 0;
    end = 0;
  }

  /** Refill from the source if the buffer is empty; the source's end is an EOFException. */
  void fill() throws IOException {
    if (available() > 0) {
      return;
    }
    if (refill() == -1) {
      throw new EOFException("Unexpected end of archive data");
    }
  }

  /** Read the source into the empty buffer; returns the count, or -1 at the source's end. */
  private int refill() throws IOException {
    reset();
    int n = 0;
    while (n == 0) {
      n = source.read(data, 0, data.length);
    }
    if (n > 0) {
      end = n;
    }
    return n;
  }

  /**
   * Copy buffered bytes. If fully, exactly len bytes (EOFException at the source's end);
   * otherwise what the buffer holds, 0 after refilling an empty buffer, -1 at the source's end.
   */
  int read(byte[] b, int off, int len, boolean fully) throws IOException {
    if (!fully && available() == 0) {
      return (refill() == -1) ? -1 : 0;
    }
    int done = 0;
    while (done < len) {
      fill();
      int n = Math.min(len - done, available());
      System.arraycopy(data, offset, b, off + done, n);
      offset += n;
      done += n;
      if (!fully) {
        break;
      }
    }
    return done;
  }
}
