package app;

import java.io.IOException;

/**
 * A kind of archive that can be read from a stream.
 */
public interface ArchiveFormat {
  /** The MIME types of data in this format. */
  String[] getMimeTypes();

  /**
   * Open the archive that the stream holds from its current position, without closing the
   * stream. Returns null when the data is not in this format.
   */
  Archive openArchive(ArchiveEntryStream s, ArchiveContext ctx, int flags) throws IOException;
}
