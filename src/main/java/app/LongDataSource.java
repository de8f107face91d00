package app;

/**
 * Entry stream of the given number of zero bytes (the payload of a ping with data).
 */
public final class LongDataSource extends BufferInputStream {
  public LongDataSource(long length) {
    super(new byte[(int) length]);
  }
}
