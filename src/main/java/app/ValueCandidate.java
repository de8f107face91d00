package app;

import java.io.PrintStream;

/**
 * Represents a command argument or entity.<p>
 */
public final class ValueCandidate extends Candidate {

  private String value;

  /**
   * Constructor for a command argument.
   *
   *@param  text   argument string
   *@param  value  argument value
   */
  public ValueCandidate(String text, String value) {
    // text is what gets appended to the line, and value is the full legal value shown when
    // printing.
    super(text);
    this.value = value;
  }

  /**
   * Prints the candidate to standard output.
   */
  @Override
  public final void print(PrintStream stream) {
    // print text if value is not initialized
    if (value == null) {
      // Falls back to the base print, without a line break.
      super.print(stream);
      return;
    }
    // otherwise, value is preferred
    stream.println("    " + value);
  }

}
