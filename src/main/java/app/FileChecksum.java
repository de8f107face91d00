package app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Computes CRC checksums of a file.
 */
public class FileChecksum {
  /** File whose checksum is being computed. */
  File file;

  /**
   * Compute this file's checksum.
   *
   * @param limit only compute checksum for this many bytes
   *
   * @return 32-bit CRC value
   */
  public long checksum(long limit) throws IOException {
    FileInputStream in = new FileInputStream (file);

    try
    {
      // Bytes beyond limit are never read. A limit at or above the file size covers the whole
      // file.
      return app.CrcCalculator.checksum (in, limit);
    }
    finally
    {
      // The file is closed even when reading fails.
      in.close();
    }
  }

  /**
   * Constructor.
   *
   * @param file file to manage
   */
  public FileChecksum (File file) {
    this.file = file;
  }
}
