/*
 * Builds the skeleton of an mvdoc element in memory: a version child holding "0", then an empty
 * docs child.
 */
package arc.xml;

import app.XmlElement;

/**
 * Represents an entire mvdoc.xml file in memory.
 */
public final class XmlMvDoc
{
  private XmlElement mvdocElement = null;
  private XmlElement versionElement = null;
  private XmlElement docsElement = null;
  
  public XmlMvDoc()
  {
    mvdocElement = new XmlElement("mvdoc");
    versionElement = new XmlElement("version", "0");
    // Adding version first keeps it ahead of docs.
    mvdocElement.addChild(versionElement);
    docsElement = new XmlElement("docs");
    mvdocElement.addChild(docsElement);
  }

  
}
