/*
 * Opens jar archives by handing the stream and the third argument to JarArchive; the constructor
 * defines a 0 to 9 compression-level option.
 */
package app;

import arc.archive.ArchiveRegistry;

import java.io.IOException;

public final class JarArchiveFormat implements ArchiveFormat {

    private static String[] extensions = { "jar" };

    private static String[] mimeTypes = { "application/java-archive", "application/jar", "application/x-jar" };

    private OptionSet options;

    public final String[] getMimeTypes()
    {
      // Returns the shared static array itself, so a caller that changes it changes it for every
      // instance.
      return mimeTypes;
    }

    public JarArchiveFormat() {
      options = new OptionSet();
      IntOption option = new IntOption(ArchiveRegistry.COMPRESSION_LEVEL, new IntegerType(0, 9, 10), "Compression level. 0 is for no compression and 9 is the maximum", 0, 1);
      options.add(option);
    }

    public final Archive openArchive(ArchiveEntryStream s, ArchiveContext ctx, int level) throws IOException
    {
      return new JarArchive(s, level);
    }
}
