package app;

import java.io.IOException;
import java.io.InputStream;

/**
 * Output stream that reads its own data from a source (StreamCopier uses it when offered).
 */
public interface DirectCopyTarget {
  void copyFrom(InputStream in) throws IOException;
}
