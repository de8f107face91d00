package app;

/**
 * One item of an archive.
 */
public interface ArchiveItem {
  String getName();

  boolean isDirectory();

  /** The item's data. */
  ArchiveEntryStream getStream();
}
