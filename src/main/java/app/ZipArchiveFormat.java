/*
 * Opens zip archives by handing the stream and flags to ZipArchive and lists three zip MIME types;
 * the constructor defines a 0 to 9 compression-level option.
 */
package app;

import arc.archive.ArchiveRegistry;

import java.io.IOException;

public final class ZipArchiveFormat implements ArchiveFormat {

    private static String[] extensions = { "zip" };
    private static String[] mimeTypes = { "application/zip", "application/x-zip-compressed", "application/x-zip" }; 
    private OptionSet options;

    public final String[] getMimeTypes()
    {
      // Returns the shared static array itself, so changes made by a caller affect every instance.
      return mimeTypes;
    }

    public ZipArchiveFormat()
    {
      options = new OptionSet();
      IntOption option = new IntOption(ArchiveRegistry.COMPRESSION_LEVEL, new IntegerType(0, 9, 10), "Compression level. 0 is for no compression and 9 is the maximum", 0, 1);
      options.add(option);
    }

    public final Archive openArchive(ArchiveEntryStream s, ArchiveContext ctx, int flags) throws IOException
    { return new ZipArchive(s, flags); }
}
