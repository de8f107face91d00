/*
 * Defines allowed document structure as a tree of element definitions under one root definition
 * named "root". addChild attaches definitions under that root, and defineXPath validates an
 * element against it.
 */
package arc.xml;

import app.ElementDefinition;
import app.QualifiedKey;
import app.XmlElement;
import arc.dtype.XmlDocType;

import java.text.ParseException;

/**
 * Defines the allowable structure of an XML document.
 */
public final class XmlDocDefinition
{
  /**
   * Runs once when the class loads; the key it creates is not stored.
   */
  static
  {
    new QualifiedKey(null, -1);
  }
  
  private XmlDocDefinition(String rootName)
  {
    root = new ElementDefinition(rootName, XmlDocType.INSTANCE, "root node", 1, 1);
  }
  
  public XmlDocDefinition()
  {
    this("root");
  }
  
  public final ElementDefinition addChild(ElementDefinition n)
  {
    root.addChild(n);     
    // Returns the definition it was given, so a caller can keep configuring it after attaching it.
    return n;
  }
  
  public final void defineXPath(XmlElement xpath) throws XmlDocDefinition.ExInvalidXpath, ParseException
  {
    // The element's own description serves as the path passed to validation.
    root.validate(xpath.describe(), xpath, false, true);
  }
  
  private ElementDefinition root = null;

  public static class ExInvalidXpath extends Exception
  {
    public ExInvalidXpath(String path, String problem)
    {
      super(path + ": " + problem);
    }
  }
}
