/*
 * Opens an archive by checking a 12-byte header and choosing an archive class from its version;
 * the constructor registers a compression-level option from 0 to 9.
 */
package app;

import arc.archive.ArchiveRegistry;

import java.io.DataInputStream;
import java.io.IOException;

public final class ArcArchiveFormat implements ArchiveFormat {

    private static String[] extensions = { "aar" };
    private static String[] mimeTypes = { "application/arc-archive" };
    private OptionSet options;

    public final String[] getMimeTypes()
    {
      return mimeTypes;
    }

    public ArcArchiveFormat() {
      options = new OptionSet();
      IntOption option = new IntOption(ArchiveRegistry.COMPRESSION_LEVEL, new IntegerType(0, 9, 10), "Compression level. 0 is for no compression and 9 is the maximum", 0, 1);
      options.add(option);
    }

    public final Archive openArchive(ArchiveEntryStream s, ArchiveContext ctx, int flags) throws IOException
    {
      // Header: 8-byte magic followed by a 4-byte version
      DataInputStream data = new DataInputStream(s);
      // Masking each byte with 0xFF stops sign extension, so byte -1 adds 0xFF rather than
      // all-ones high bits; bytes are taken big-endian, first byte highest.
      long magic = (data.readByte() & 0xFFL) << 56 | 
        (data.readByte() & 0xFFL) << 48 | 
        (data.readByte() & 0xFFL) << 40 | 
        (data.readByte() & 0xFFL) << 32 | 
        (data.readByte() & 0xFFL) << 24 | 
        (data.readByte() & 0xFFL) << 16 | 
        (data.readByte() & 0xFFL) << 8 | 
        data.readByte() & 0xFFL;
      int version = (data.readByte() & 0xFF) << 24 | 
        (data.readByte() & 0xFF) << 16 | 
        (data.readByte() & 0xFF) << 8 | 
        data.readByte() & 0xFF;
      // The header is already consumed from s, so either archive class receives the stream
      // positioned after it; a magic mismatch returns null rather than throwing.
      if (magic == 132623518077183L)
      {
        if (version == 3)
          return new ArcV3Archive(s, true);
        else
          return new ArcArchive(s, flags, true);
      }
      return null;
    }
}
