/*
 * Opens tar archives by passing the stream and flags to TarArchive and reports one tar MIME type;
 * it keeps no options.
 */
package app;

import java.io.IOException;

public final class TarArchiveFormat implements ArchiveFormat {

    public TarArchiveFormat() {
      new OptionSet();
    }

    private static String[] extensions = { "tar" };
    private static String[] mimeTypes = { "application/x-tar" };

    public final String[] getMimeTypes()
    {
      return mimeTypes;
    }

    public final Archive openArchive(ArchiveEntryStream s, ArchiveContext ctx, int flags) throws IOException
    { return new TarArchive(s, flags); }

}
