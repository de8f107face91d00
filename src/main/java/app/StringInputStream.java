package app;

import java.io.UnsupportedEncodingException;

/**
 * Read-only sequential byte stream from string content. By default, this
 * stream encodes the string as UTF-8.
 */
public final class StringInputStream extends ArchiveEntryStream {
  /** Data buffer. */
  private byte[] bytes;

  /** Read position within buffer. */
  private int position;

  /**
   * Construct.
   * 
   * @param text character data to read
   */
  public StringInputStream(String text) {
    try {
      // Every Java platform must support UTF-8, so the encoding name itself cannot fail here.
      this.bytes = text.getBytes("UTF-8");
      position = 0;
    } catch (final Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Construct.
   * 
   * @param text character data to read
   * @param encoding source character encoding
   */
  public StringInputStream(final String text, final String encoding)
                                                                    throws UnsupportedEncodingException {
    bytes = text.getBytes(encoding);
    position = 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int read(byte[] b, int offset, int length) {
    // A request of 0 at the end returns 0, not -1, because the end check runs only when more is
    // asked than is left.
    final int rem = bytes.length - position;

    if (length > rem) {
      if (rem == 0) {
        return -1;
      }
      // Example: 5 bytes, position 3 and a request of 10 copy 2.
      length = rem;
    }

    System.arraycopy(bytes, position, b, offset, length);

    position += length;
    return length;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int read() {
    if (position == bytes.length) {
      return -1;
    }
    // Masking maps the signed byte into 0..255, so -1 can only mean end of data.
    return bytes[position++] & 0xFF;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final long remaining() {
    return bytes.length - position;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final long size() {
    // Size is the encoded byte count, not the number of characters.
    return bytes.length;
  }
}
