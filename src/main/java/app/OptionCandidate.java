package app;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * Represents a command line option.<p>
 */
public final class OptionCandidate extends Candidate {

  private String name;
  private String description;
  private String typeName;
  private int minOccurs;
  private int maxOccurs;
  /**
   * May be null, in which case no legal-value line is printed.
   */
  private Collection values;


  /**
   * Constructor for a command option.
   *
   *@param  name         option name
   *@param  description  option description, may be null
   *@param  text         completion text
   *@param  typeName     type of the option, may be null
   *@param  minOccurs    minimum number of occurrences
   *@param  maxOccurs    maximum number of occurrences
   *@param  v            legal values, may be null
   */
  public OptionCandidate(String name, String description, String text,
                         String typeName, int minOccurs, int maxOccurs, Collection v) {
    super(text);
    this.name = name;
    this.description = description;
    this.typeName = typeName;
    this.minOccurs = minOccurs;
    this.maxOccurs = maxOccurs;
    values = v;
  }

  /**
   * Prints the candidate to the console.
   */
  @Override
  public final void print(PrintStream stream) {
    // Examples: min 0 with max 0 or Integer.MAX_VALUE prints "optional"; min 0, max 3 prints
    // "optional(3)"; min 1, max Integer.MAX_VALUE prints "mandatory(1,infinity)"; min 2, max 2
    // prints "mandatory(2)".
    stream.print("    " + name + " [");
    if (typeName != null) stream.print(typeName + " ");
    // optional
    if (minOccurs == 0) {
      stream.print("optional");
      if (!(maxOccurs == 0 || maxOccurs >= Integer.MAX_VALUE)) {
        stream.print("(" + maxOccurs + ")");
      }
    }
    // mandatory...
    else {
      // ... with more than one occurrence
      if (minOccurs != maxOccurs) {
        if (maxOccurs == Integer.MAX_VALUE) stream.print("mandatory" +
          "(" + minOccurs + ",infinity)");
        else if (maxOccurs == 0) stream.print("mandatory");
        else stream.print("mandatory" +
          "(" + minOccurs + "," + maxOccurs + ")");
      }
      // ... with one occurrence
      else stream.print("mandatory(" + minOccurs + ")");
    }
    stream.println("]");

    if (description != null) {
      stream.println("         " + description);
    }

    // print legal arguments
    if (values != null) {
      stream.print("         [");
      boolean first = true;

      Iterator values_ = values.iterator();
      while (values_.hasNext()) {
        if (first) first = false;
        else stream.print(", ");
        stream.print((String)values_.next());
      }
      stream.println("]");
    }
  }

}
