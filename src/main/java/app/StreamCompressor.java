package app;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;

/**
 * Compress stream to memory.
 */
public final class StreamCompressor {
  private static Stack pool = new Stack();

  /**
   * Compress the source stream to memory.
   * 
   * @param in source stream
   */
  public static ArchiveEntryStream compress(final InputStream in)
                                                                 throws IOException {
    // Half of available() is only a starting size guess, and available() may be 0.
    final PooledBuffer buf = StreamCompressor.acquire(in.available() / 2);
    try {
      final DeflaterOutputStream out = new DeflaterOutputStream(buf);
      StreamCopier.copy(in, out);
      // Closing finishes the deflate stream, so its last bytes are written before the buffer is
      // read.
      out.close();

      return new BufferInputStream(buf.toByteArray());
    } finally {
      // The buffer returns to the pool on every path. The source stream is left open.
      StreamCompressor.release(buf);
    }
  }

  /**
   * Acquire pooled buffer.
   * 
   * @param size requested size
   */
  private static synchronized PooledBuffer acquire(final int size) {
    if (StreamCompressor.pool.isEmpty()) {
      return new PooledBuffer(size);
    }
    // Reused buffers come out last-in, first-out, and the pool has no upper bound.
    PooledBuffer buf = (PooledBuffer)StreamCompressor.pool.pop();
    buf.reset(size);
    return buf;
  }

  /**
   * Release buffer to pool.
   * 
   * @param buf buffer
   */
  private static synchronized void release(final PooledBuffer buf) {
    StreamCompressor.pool.push(buf);
  }
}
