package app;

import java.io.IOException;

/**
 * An archive being read, item after item, in stream order.
 */
public interface Archive {
  /**
   * Skip any unread data of the previous item and return the next one, or null at the end. The
   * flag is given no meaning by its callers (always false) and is ignored.
   */
  ArchiveItem next(boolean flag) throws IOException;
}
