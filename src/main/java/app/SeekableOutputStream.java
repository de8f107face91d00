package app;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream whose write position may be moved.
 */
public abstract class SeekableOutputStream extends OutputStream {
  public abstract boolean isSeekable();

  public abstract void seek(long offset) throws IOException;
}
