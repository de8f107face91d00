package app;

import java.io.IOException;

/**
 * Entry stream that reads through a source and reports the bytes read so far to a listener.
 */
public final class TracingDataSource extends ArchiveEntryStream {
  private ProgressListener listener;
  private ArchiveEntryStream source;
  private long count;

  /** The flag (false at the only caller) is given no meaning by the code and is ignored. */
  public TracingDataSource(ProgressListener listener, ArchiveEntryStream source, boolean flag) {
    this.listener = listener;
    this.source = source;
  }

  @Override
  public int read() throws IOException {
    int b = source.read();
    if (b != -1) {
      listener.onProgress(2, ++count);
    }
    return b;
  }

  @Override
  public int read(byte[] b, int offset, int length) throws IOException {
    int n = source.read(b, offset, length);
    if (n > 0) {
      count += n;
      listener.onProgress(2, count);
    }
    return n;
  }

  @Override
  public int available() throws IOException {
    return source.available();
  }

  @Override
  public long remaining() {
    return source.remaining();
  }

  @Override
  public long size() {
    return source.size();
  }

  @Override
  public void close() throws IOException {
    source.close();
  }
}
