package app;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream wrapper that reports written data to a
 * {@link ProgressListener}.
 */
public final class ProgressOutputStream extends OutputStream {
  // state enumeration
  private final static int IDLE = 0;

  /**
   * BEGIN means a start has been requested but not yet reported. It becomes INTRA on the next
   * write.
   */
  private final static int BEGIN = 1;

  private final static int INTRA = 2;

  /** Progress listener */
  private ProgressListener listener;

  /** Target output stream. */
  private OutputStream target;

  /** Bytes written since begin; the progress ends when they reach the threshold. */
  private long bytesWritten;

  /** Maximum value for progress. */
  private long threshold;

  /** State of progress. */
  private int state;

  /**
   * Construct.
   * 
   * @param target target output stream
   */
  public ProgressOutputStream(OutputStream target) {
    // With no listener and a zero threshold, every write goes straight to the target.
    this(null, target, 0, false);
  }

  /**
   * Construct.
   * 
   * @param listener progress listener
   * @param target target output stream
   * @param threshold maximum value for progress
   * @param allow64bit unused
   */
  public ProgressOutputStream(ProgressListener listener,
                              OutputStream target,
                              long threshold,
                              boolean allow64bit) {
    this.listener = listener;
    this.target = target;
    bytesWritten = 0L;
    this.threshold = threshold;

    // Only begin(..., true) moves the state away from IDLE, so a stream built here never reports a
    // start on its own.
    state = IDLE;
  }

  /**
   * Change progress listener.
   * 
   * @param listener progress listener
   * @param threshold maximum size for progress meter
   * @param reportStart true to report the start of progress on the next write
   */
  public final void begin(ProgressListener listener,
                          long threshold,
                          boolean reportStart) {
    this.listener = listener;
    this.threshold = threshold;
    bytesWritten = 0L;

    if (reportStart) {
      state = BEGIN;
    } else {
      state = IDLE;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void write(byte[] b, int offset, int length)
                                                           throws IOException {
    if (listener == null) {
      target.write(b, offset, length);
      return;
    }

    // The start is reported lazily, once, on the first write after begin. Moving to INTRA keeps
    // later writes from reporting it again.
    if (state == BEGIN) {
      listener.onStart();
      state = INTRA;
    }

    // The target is written before the listener hears of it, so a failed write is never counted.
    target.write(b, offset, length);
    bytesWritten += length;

    try {
      listener.advanceBy(length);
    } catch (Throwable t) {
      // Only the message survives. The listener's throwable is not attached as the cause.
      throw new IOException(t.getMessage());
    }

    if (state == INTRA && bytesWritten >= threshold) {
      listener.onFinish();
      state = IDLE;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void write(int b) throws IOException {
    if (listener == null) {
      target.write(b);
      return;
    }

    if (state == BEGIN) {
      listener.onStart();
      state = INTRA;
    }

    target.write(b);
    bytesWritten++;

    try {
      listener.advanceBy(1L);
    } catch (Throwable t) {
      throw new IOException(t.getMessage());
    }

    if (state == INTRA && bytesWritten >= threshold) {
      listener.onFinish();
      state = IDLE;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void flush() throws IOException {
    target.flush();
  }

  /**
   * Finish progress reporting and detach the progress listener.
   */
  public final void finish() {
    // The end is reported only for a progress whose start was reported and that has not ended.
    if (state == INTRA) {
      listener.onFinish();
      state = IDLE;
    }
    // With the listener detached, later writes pass straight through until begin() sets a new one.
    this.listener = null;
  }
}
