package app;

/**
 * Reads a jar as a zip archive, so that its manifest is extracted like any other entry
 * (JarInputStream would hold it back). The level is ignored.
 */
final class JarArchive extends ZipArchive {
  public JarArchive(ArchiveEntryStream s, int level) {
    super(s, level);
  }
}
