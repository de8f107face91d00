package app;

/**
 * Selects the archive formats of a MIME type.
 */
public final class ArchiveFilter {
  private String mimeType;

  /** Any parameters (";charset=...") of the type are dropped. */
  public ArchiveFilter(String mimeType) {
    int semi = (mimeType == null) ? -1 : mimeType.indexOf(';');
    this.mimeType = (semi < 0) ? mimeType : mimeType.substring(0, semi).trim();
  }

  public boolean accepts(ArchiveFormat format) {
    for (String type : format.getMimeTypes()) {
      if (type.equalsIgnoreCase(mimeType)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return mimeType;
  }
}
