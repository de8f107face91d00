package app;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Output stream that collects bytes in a growable array and can create a
 * string from its contents directly.
 */
public final class GrowableByteArrayStream extends OutputStream {
  /** Buffer. */
  private byte[] buffer;

  /** Current data count in buffer. */
  private int count;

  /** String encoding to use if this buffer is converted to a string. */
  private String encoding;

  /**
   * Create a stream with initial buffer of size 32.
   */
  public GrowableByteArrayStream() {
    buffer = new byte[32];
    count = 0;
    encoding = "UTF-8";
  }

  /**
   * Create a stream with specific initial buffer size.
   * 
   * @param initialSize initial byte buffer size (-1 for the default of 32)
   */
  public GrowableByteArrayStream(final int initialSize) {
    // Only -1 selects the default. A size of 0 is allowed and grows on the first write, while
    // other negative sizes fail when the array is created.
    if (initialSize == (-1)) {
      buffer = new byte[32];
    } else {
      buffer = new byte[initialSize];
    }

    count = 0;
    encoding = "UTF-8";
  }

  /**
   * Set encoding for this buffer. All calls to toString() will use this
   * encoding when creating the target string.
   * 
   * @param encoding character encoding
   */
  public final void setEncoding(String encoding) {
    // The encoding is applied only when text is built, so it may change after data is written.
    this.encoding = encoding;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString() {
    try {
      return toText();
    } catch (final Throwable t) {
      // An unknown encoding yields the exception message instead of throwing.
      return t.getLocalizedMessage();
    }
  }

  /**
   * Create text string from buffer.
   */
  public final String toText() throws UnsupportedEncodingException {
    // Only the first count bytes are decoded. Spare capacity is ignored.
    return new String(buffer, 0, count, encoding);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void write(int b) {
    if (count == buffer.length) {
      // buffer too small -- rebuild it:
      //
      final int growSize = 32;
      // Growth is a fixed 32 bytes per step, so copying cost rises with the square of the size.
      // Example: 100 bytes from the default 32 grow three times, to 128.
      byte[] tmp = new byte[buffer.length + growSize];

      System.arraycopy(buffer, 0, tmp, 0, buffer.length);
      buffer = tmp;
    }
    // The cast keeps only the low 8 bits of b.
    buffer[count++] = (byte)b;
  }
}
