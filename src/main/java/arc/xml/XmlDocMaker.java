package arc.xml;

import app.XmlElement;

import java.util.Stack;

/**
 * This is just a nice, hierarchical XmlElement maker.
 */
public final class XmlDocMaker
{
  public XmlElement root = null;
  /**
   * Bottom of the stack is the outermost element and the top is the current one.
   */
  public Stack openDocs = new Stack();

  /**
   * Creates a new XML document without a root element.
   */
  public XmlDocMaker()
  {
  }

  /**
   * Creates an XML document with root element name
   * @param rootElementName the name of the root element
   */
  public XmlDocMaker(String rootElementName)
  {
    root = new XmlElement(rootElementName);
    openDocs.push(root);
  }

  /**
   * With nothing open this falls back to root, which is null after the no-argument constructor.
   */
  public final XmlElement getOutermost()
  {
    if (openDocs.isEmpty())
      return root;
    else
      return (XmlElement)openDocs.firstElement();
  }

  public final XmlElement getCurrent()
  {
    if (openDocs.isEmpty())
      return root;
    else
      return (XmlElement)openDocs.peek();
  }

  /**
   * Thrown when an element is written while no element is open.
   */
  public static class ExNoRootNode extends Exception
  {
    public ExNoRootNode()
    {
      super("No root node to add to");
    }
  }

}
