package app;

import java.io.PrintStream;

/**
 * Prints lines to a print stream in a thread-safe manner so that lines do
 * not get intertwined. A line is defined as a single call to writeLine().
 */
public final class LinePrinter {
  /** Target stream. */
  private PrintStream out;

  /**
   * Constructor.
   * 
   * @param out Target stream
   */
  public LinePrinter(final PrintStream out) {
    this.out = out;
  }

  /**
   * Write a single line to the target stream.
   * 
   * @param text text to print
   */
  public final synchronized void writeLine(final String text) {
    // The lock is this printer, so only callers sharing this instance are kept from interleaving.
    // Other writers to the same stream are not covered.
    this.out.println(text);
    // Flushing after each line makes it visible at once.
    this.out.flush();
  }
}
