package app;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a zip archive forward from a stream (also for entries written with a data descriptor).
 */
class ZipArchive implements Archive {
  private ZipInputStream in;

  /** The flags are ignored. */
  public ZipArchive(ArchiveEntryStream s, int flags) {
    this.in = new ZipInputStream(s);
  }

  public ArchiveItem next(boolean flag) throws IOException {
    // getNextEntry skips what is left of the previous entry.
    ZipEntry entry = in.getNextEntry();
    if (entry == null) {
      return null;
    }
    long size = entry.getSize();
    // An unknown size is read until ZipInputStream reports the entry's end with available() == 0.
    ArchiveEntryStream data = (size >= 0) ? new SeekableInputStream(in, size) : new CountingInputStream(in);
    return new AssetRecord(entry.getName(), null, false, data, size);
  }
}
