package arc.xml;

public final class XmlDocDefnWriter
{
  /**
   * Creates a new instance with the given XML document definition
   * 
   */
  private XmlDocDefnWriter(XmlDocDefinition defn)
  {
  
  }

  public XmlDocDefnWriter()
  {
    // Every instance starts from a new default definition whose root is named "root".
    this(new XmlDocDefinition());
  }
}
