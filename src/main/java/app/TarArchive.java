package app;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Reads a tar archive, optionally gzip-compressed, forward from a stream.
 */
final class TarArchive implements Archive {
  private TarArchiveInputStream in;

  /** The flags are ignored. */
  public TarArchive(ArchiveEntryStream s, int flags) throws IOException {
    this(s, false);
  }

  public TarArchive(ArchiveEntryStream s, boolean gzip) throws IOException {
    InputStream source = gzip ? new GZIPInputStream(s) : s;
    this.in = new TarArchiveInputStream(source);
  }

  public ArchiveItem next(boolean flag) throws IOException {
    // getNextEntry skips what is left of the previous entry.
    TarArchiveEntry entry = in.getNextEntry();
    if (entry == null) {
      return null;
    }
    String name = entry.getName();
    if (entry.isDirectory() && !name.endsWith("/")) {
      name += "/";
    }
    return new AssetRecord(name, null, false, new SeekableInputStream(in, entry.getSize()), entry.getSize());
  }
}
