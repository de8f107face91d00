package app;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads an AAR ("arc archive", application/arc-archive) forward from a stream. The program's code
 * fixes only the header, which ArcArchiveFormat has already read: an 8-byte magic and a 4-byte
 * version. What follows is laid out in the plainest form built from the pieces the code shows
 * (InflaterStream's primitives, ByteCodec, CrcCalculator and AssetRecord's fields):
 *
 *   boolean  compressed    whether every entry's data is a zlib stream; else it is stored as is
 *   then, for each entry:
 *   string   name          a null name ends the archive; a directory's name ends with "/"
 *   string   content type  null if unknown
 *   boolean  read-only
 *   long     size          length of the uncompressed data
 *            data          size bytes, or one zlib stream that inflates to them
 *   int      CRC32         of the uncompressed data
 *
 * A boolean is one byte (nonzero is true); an int is 4 and a long 8 bytes, big-endian; a string
 * is an int byte length followed by that many UTF-8 bytes, and length 0 is null. The compressed
 * flag holds for the whole archive because InflaterStream cannot go back to stored data once it
 * has started inflating. Nothing in the code tells version 3 apart or gives the flags and the
 * boolean argument a meaning: every version is read alike and both are ignored.
 */
class ArcArchive implements Archive {
  private InflaterStream in;

  /** The item last returned, whose CRC32 follows its data; null before the first. */
  private AssetRecord item;

  private boolean ended;

  public ArcArchive(ArchiveEntryStream s, int flags, boolean b) throws IOException {
    // The flag is read straight from s, before the InflaterStream has buffered anything, so that
    // startInflating finds its buffer empty.
    int compressed = s.read();
    if (compressed == -1) {
      throw new EOFException("Archive ends after its header");
    }
    this.in = new InflaterStream(s);
    if (compressed != 0) {
      in.startInflating();
    }
  }

  public ArchiveItem next(boolean flag) throws IOException {
    if (ended) {
      return null;
    }
    if (item != null) {
      // Skip what is left of the previous item's data, then check its CRC32.
      in.skipRemaining();
      long crc = in.finishCrc();
      if ((in.readInt() & 0xFFFFFFFFL) != crc) {
        throw new IOException("CRC error in archive item: " + item.getName());
      }
    }
    String name = in.readString();
    if (name == null) {
      ended = true;
      return null;
    }
    String contentType = in.readString();
    boolean readOnly = in.readBoolean();
    long size = in.readLong();
    in.setLimit(size);
    item = new AssetRecord(name, contentType, readOnly, in, size);
    return item;
  }
}
