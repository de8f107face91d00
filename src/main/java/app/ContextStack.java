/*
 * Keeps a stack of ContextFrame entries whose push, pop and depth are synchronized on the
 * instance. Text output copies the frames under that lock and formats the copy, listing the newest
 * frame first and each older one after a "called by:" line.
 */
package app;

import java.util.Iterator;
import java.util.Stack;

/**
 * Thread-specific execution context stack container.
 */
public final class ContextStack {
  private Stack frames = new Stack();

  public final synchronized int depth() {
    return this.frames.size();
  }

  protected final synchronized void push(final String name,
                                         final Object value) {
    this.frames.push(new ContextFrame(name, value));
  }

  protected final synchronized void pop() {
    this.frames.pop();
  }

  /**
   * Returns null when empty so toString yields an empty string; the copy shares the frame objects.
   */
  private synchronized Stack snapshot() {
    if (this.frames.isEmpty()) {
      return null;
    }

    final Stack copy = new Stack();

    for (final Iterator i = this.frames.iterator(); i.hasNext();) {
      final ContextFrame frame = (ContextFrame)i.next();
      copy.push(frame);
    }
    return copy;
  }

  @Override
  public final String toString() {
    final StringBuffer buf = new StringBuffer(512);
    appendFrames(buf);
    return buf.toString();
  }

  private void appendFrames(final StringBuffer buf) {
    final Stack snapshot = snapshot();

    if (snapshot == null) {
      return;
    }

    boolean firstFrame = true;

    // Walks from the top index down to the bottom.
    for (int i = (snapshot.size() - 1); i >= 0; --i) {
      final ContextFrame frame = (ContextFrame)snapshot.get(i);

      if (firstFrame) {
        buf.append("            ");
        firstFrame = false;
      } else {
        buf.append("\n  called by: ");
      }

      buf.append(frame.toString());
    }
  }
}
