package app;

import java.io.PrintStream;

/**
 * Represents a command candidate object.<p>
 */
public class Candidate implements Comparable {

  String text;

  /**
   * Constructor, takes UI representation as argument.
   *
   *@param  text short UI representation
   */
  public Candidate(String text) {
    this.text = text;
  }

  /**
   * Returns the contained text.
   *
   *@return    contained text
   */
  @Override
  public String toString() {
    return text;
  }

  /**
   * Calls <code>length</code> on contained text.
   *
   *@return    length of the contained text
   */
  public final int length() {
    return text.length();
  }

  public final String getText() {
    return text;
  }

  /**
   * Prints the candidate to the console.
   */
  public void print(PrintStream stream) {
    // Unlike the subclasses, this prints without a line break.
    stream.print("  " + text);
  }

  /**
   * Order and equality use only text, across subclasses. complete() relies on equals to drop
   * duplicates and on this order for sorted output.
   */
  public int compareTo(Object another) {
    return text.compareTo(((Candidate)another).text);
  }

  @Override
  public boolean equals(Object another) {
    return text.equals(((Candidate)another).text);
  }

}
