package app;

import java.io.IOException;

/**
 * Reads an AAR of version 3, which nothing in the code tells apart from the others (see
 * ArcArchive).
 */
final class ArcV3Archive extends ArcArchive {
  public ArcV3Archive(ArchiveEntryStream s, boolean b) throws IOException {
    super(s, 0, b);
  }
}
