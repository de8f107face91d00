package app;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * CRC32 checksum with static functions to calculate the CRC value of an
 * input stream.
 */
public final class CrcCalculator extends CRC32 {

  /** Fixed checksum value (unused). */
  private Long cachedValue = null;

  /**
   * Get checksum value as given in the super class's implementation.
   * 
   * @return long checksum value
   */
  public final long getValue() {
    return super.getValue();
  }

  /**
   * Compute checksum value of all input stream contents.
   * 
   * @param in stream to check
   */
  public static long checksum(final InputStream in) throws IOException {
    // Long.MAX_VALUE acts as no limit: the stream is read to its end.
    return checksum(in, Long.MAX_VALUE);
  }

  /**
   * Compute checksum value of input stream contents up to a limit.
   * 
   * @param in stream to check
   * @param length maximum number of bytes to check
   */
  public static long checksum(final InputStream in, final long length)
                                                                      throws IOException {
    // A fresh CRC32 is used, so no instance state is involved.
    CRC32 crc = new CRC32();
    byte[] buf = new byte[512];
    long totalRead = 0L;

    while (true) {
      int requested = buf.length;

      // Clamp the last read to the limit. The int cast holds because the result is at most 512.
      // Example: a limit of 1,000 reads 512, then 488.
      if ((totalRead + requested) > length) {
        requested = (int)(length - totalRead);
      }

      // The stream is not closed here; the caller owns it.
      int nbytes = in.read(buf, 0, requested);

      if (nbytes == -1) {
        break;
      }

      crc.update(buf, 0, nbytes);

      totalRead += nbytes;

      // A limit of 0 requests 0 bytes and stops here with the CRC of no data, which is 0.
      if (totalRead >= length) {
        break;
      }
    }

    return crc.getValue();
  }
}
