package app;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Filter that passes array writes straight through to the wrapped stream.
 */
final class OutputAdapter extends FilterOutputStream {
  OutputAdapter(OutputStream out) {
    super(out);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }
}
