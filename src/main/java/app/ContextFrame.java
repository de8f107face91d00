/*
 * Holds a named value stamped with its creation time, and renders it with the seconds elapsed
 * since then.
 */
package app;

import java.text.NumberFormat;

final class ContextFrame {
  private String name;
  private Object value;
  private long timestamp;

  public ContextFrame(final String name, final Object value) {
    this.name = name;
    this.value = value;
    this.timestamp = System.currentTimeMillis();
  }

  @Override
  public final String toString() {
    final long now = System.currentTimeMillis();
    final NumberFormat nf = NumberFormat.getNumberInstance();
    nf.setMaximumFractionDigits(3);
    // E.g. 1234 ms ago gives 1.234; nf caps the fraction at three digits, using default-locale
    // formatting.
    final double delta = (now - ContextFrame.this.timestamp) / 1000.0d;
    return nf.format(delta) + " sec(s) ago: " + ContextFrame.this.name + ": "
           + ContextFrame.this.value;
  }
}
