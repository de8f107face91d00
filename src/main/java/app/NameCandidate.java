package app;

/**
 * Represents a command name.<p>
 */
public final class NameCandidate extends Candidate {

  /**
   * Constructor, takes command name as argument.
   *
   *@param  text command name
   */
  public NameCandidate(String text) {
    // Uses the base print, which writes the text without a line break.
    super(text);
  }

}
