package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reader wrapper that decodes input character streams that contain a Byte Order
 * Mark (BOM) at the beginning of a byte stream. The following character
 * encodings are supported:
 * 
 * UTF-8 UTF-16LE UTF-16BE UTF-32LE UTF-32BE
 */
public final class BomDetectingReader extends Reader {

  private final static byte[] UTF8_BOM = new byte[] {
                                                     (byte)0xef, (byte)0xbb,
                                                     (byte)0xbf
                                                     };
  private final static byte[] UTF16BE_BOM = new byte[] { (byte)0xfe,
                                                        (byte)0xff };
  private final static byte[] UTF16LE_BOM = new byte[] { (byte)0xff,
                                                        (byte)0xfe };
  private final static byte[] UTF32BE_BOM = new byte[] { 0x00, 0x00,
                                                        (byte)0xfe,
                                                        (byte)0xff };
  private final static byte[] UTF32LE_BOM = new byte[] {
                                                        (byte)0xff,
                                                        (byte)0xfe, 0x00,
                                                        0x00 };

  /** Wrapped reader. */
  private Reader reader;

  /**
   * Construct.
   * 
   * @param in input stream to wrap
   * @param defaultEncoding default encoding to use
   */
  public BomDetectingReader(final InputStream in,
                            final String defaultEncoding)
                                                         throws IOException {
    // Pushback capacity 4 matches the header size, so every peeked byte can be returned.
    PushbackInputStream pin = new PushbackInputStream(in, 4);
    String detectedEncoding = null;
    byte[] header = new byte[4];
    // header starts zeroed. nread says how many slots hold real bytes.
    int nread = BomDetectingReader.readHeader(pin, header);

    if (nread > 0) {
      // The UTF-32LE mark begins with the UTF-16LE mark, so the 4-byte marks are tested first. A
      // UTF-16LE text whose first character is U+0000 therefore reads as UTF-32LE.
      if (BomDetectingReader.startsWith(header, nread, UTF32BE_BOM)) {
        // The whole 4-byte header is the mark, so nothing is pushed back.
        detectedEncoding = "UTF-32BE";
      } else if (BomDetectingReader.startsWith(header, nread, UTF32LE_BOM)) {
        detectedEncoding = "UTF-32LE";
      } else if (BomDetectingReader.startsWith(header, nread, UTF16BE_BOM)) {
        detectedEncoding = "UTF-16BE";
        // Only bytes after the mark are returned, so the decoder never sees the mark. A 2-byte
        // stream pushes back nothing.
        pin.unread(header, 2, nread - 2);
      } else if (BomDetectingReader.startsWith(header, nread, UTF16LE_BOM)) {
        detectedEncoding = "UTF-16LE";
        pin.unread(header, 2, nread - 2);
      } else if (BomDetectingReader.startsWith(header, nread, UTF8_BOM)) {
        detectedEncoding = "UTF-8";
        pin.unread(header, 3, nread - 3);
      } else {
        // Without a mark, every peeked byte goes back for the default encoding to decode.
        pin.unread(header, 0, nread);
      }
    }

    if (detectedEncoding == null) {
      // An empty stream, or one without a mark, uses the default encoding.
      detectedEncoding = defaultEncoding;
    }
    // An unsupported encoding name makes this throw UnsupportedEncodingException.
    this.reader = new InputStreamReader(pin, detectedEncoding);
  }

  /**
   * Check if byte array starts with sequence.
   * 
   * @param a byte array to check
   * @param alen length of array contents
   * @param b sequence to look for
   * @return True if array starts with sequence
   */
  private static boolean startsWith(byte[] a, int alen, byte[] b) {
    // This stops the zero bytes in unfilled header slots from matching. Example: a 2-byte stream
    // FF FE would otherwise match the UTF-32LE mark.
    if (alen < b.length) {
      return false;
    }
    for (int i = 0; i < b.length; i++) {
      if (a[i] != b[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Read up to the buffer's length of bytes from the stream.
   * 
   * @param in input stream
   * @param buf buffer to read into
   * @return Number of bytes read into buffer
   */
  private static int readHeader(PushbackInputStream in, byte[] buf)
                                                                   throws IOException {
    int requested = buf.length;
    int remaining = requested;
    int off = 0;

    // A single read may return fewer bytes than asked, so keep reading until the buffer is full or
    // the stream ends.
    while (remaining > 0) {
      int nread = in.read(buf, off, remaining);
      if (nread == -1) {
        break;
      }
      remaining -= nread;
      if (remaining == 0) {
        break;
      }
      off += nread;
    }
    // A result below buf.length means the stream ended early. A result of 0 means it was empty.
    return (buf.length - remaining);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void close() throws IOException {
    reader.close();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int read(char[] cbuf, int off, int len) throws IOException {
    return reader.read(cbuf, off, len);
  }
}
