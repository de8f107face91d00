package app;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Input stream that copies its own data to a target (StreamCopier uses it when offered).
 */
public interface DirectCopySource {
  void copyTo(OutputStream out) throws IOException;
}
