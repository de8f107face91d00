package app;

import java.io.ByteArrayOutputStream;

/**
 * Reusable in-memory output buffer.
 */
final class PooledBuffer extends ByteArrayOutputStream {
  public PooledBuffer(int size) {
    super(size);
  }

  /** Empty the buffer and make room for at least size bytes. */
  public void reset(int size) {
    reset();
    if (buf.length < size) {
      buf = new byte[size];
    }
  }
}
