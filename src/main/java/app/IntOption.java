package app;

/**
 * An integer option: name, value type, description, and minimum and maximum occurrences.
 */
public final class IntOption {
  private String name;
  private IntegerType type;
  private String description;
  private int minOccurs;
  private int maxOccurs;

  public IntOption(String name, IntegerType type, String description, int minOccurs, int maxOccurs) {
    this.name = name;
    this.type = type;
    this.description = description;
    this.minOccurs = minOccurs;
    this.maxOccurs = maxOccurs;
  }
}
