package app;

import java.io.PrintStream;

/**
 * Represents a command argument or entity.
 */
public final class UrlCandidate extends Candidate {

  /**
   *@param  text  argument string
   */
  public UrlCandidate(String text) {
    super(text);
  }

  /**
   * Prints the candidate to the console.
   */
  @Override
  public final void print(PrintStream stream) {
    // Ends with a line break, unlike the base print.
    stream.println("    " + text);
  }

}
