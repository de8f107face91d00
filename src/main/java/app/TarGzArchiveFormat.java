/*
 * Opens gzip-compressed tar archives through TarArchive and defines a 0 to 9 compression-level
 * option in the constructor.
 */
package app;

import arc.archive.ArchiveRegistry;

import java.io.IOException;

public final class TarGzArchiveFormat implements ArchiveFormat
{
  private static String[] extensions = { "tar.gz", "gtar" };
  private static String[] mimeTypes = { "application/x-gtar" };
  private OptionSet options;

  public TarGzArchiveFormat() {
    options = new OptionSet();
    IntOption option = new IntOption(ArchiveRegistry.COMPRESSION_LEVEL, new IntegerType(0, 9, 10), "Compression level. 0 is for no compression and 9 is the maximum", 0, 1);
    options.add(option);
  }

  public final String[] getMimeTypes()
  {
    return mimeTypes;
  }

  public final Archive openArchive(ArchiveEntryStream s, ArchiveContext ctx, int flags) throws IOException
  {
    // Passes a fixed true instead of flags, which selects a different TarArchive constructor than
    // TarArchiveFormat uses.
    return new TarArchive(s, true);
  }
}
