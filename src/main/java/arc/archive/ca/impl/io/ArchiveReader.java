package arc.archive.ca.impl.io;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the length fields of archive and message headers.
 */
public final class ArchiveReader {
  /** Read a 16-bit unsigned big-endian length. */
  public static int readLength(DataInputStream in) throws IOException {
    return in.readUnsignedShort();
  }
}
