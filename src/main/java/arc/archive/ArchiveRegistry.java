package arc.archive;

import app.Archive;
import app.ArchiveContext;
import app.ArchiveEntryStream;
import app.ArchiveFilter;
import app.ArchiveFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The archive formats known to the program, in the order registered.
 */
public final class ArchiveRegistry {
  /** Name of the formats' compression level option. */
  public static final String COMPRESSION_LEVEL = "compression-level";

  private static final List<ArchiveFormat> formats = new ArrayList<>();

  /** Register a format; a format of the same class registered before is replaced. */
  public static synchronized void register(ArchiveFormat format) {
    formats.removeIf(f -> f.getClass() == format.getClass());
    formats.add(format);
  }

  /**
   * Open the archive in the stream with the first format the filter accepts. The stream is not
   * closed.
   */
  public static Archive open(ArchiveEntryStream s, ArchiveFilter filter) throws IOException {
    ArchiveFormat format = null;
    synchronized (ArchiveRegistry.class) {
      for (ArchiveFormat f : formats) {
        if (filter.accepts(f)) {
          format = f;
          break;
        }
      }
    }
    if (format == null) {
      throw new IOException("No archive format for the type: " + filter);
    }
    Archive archive = format.openArchive(s, new ArchiveContext(), 0);
    if (archive == null) {
      throw new IOException("The data is not a valid archive of type " + format.getMimeTypes()[0]);
    }
    return archive;
  }
}
