package arc.xml;

import app.CharBuffer;
import app.XmlElement;
import app.XmlParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A container for an XmlElement document, which provides 
 * methods to parse XML. Parsers and buffers are taken from shared pools.
 */
public final class XmlDoc
{
  private XmlElement document;
  private boolean modified;

  public XmlDoc()
  {
    document = null;
    modified = false;
  }
  
  public final boolean getModified()
  {
    return modified;
  }

  /**
   * The argument is ignored, so even setModified(false) sets the flag.
   */
  public final void setModified(boolean flag)
  {
    // Cannot ever set this off. If once you modify, you're always modified.
    modified = true;
  }

  /**
   * Parse an XML element from a string node.
   * @param ns - the string node containing the XML code
   * @throws XmlDoc.ExParseError
   */
  public final XmlElement parseString(String ns)
  {
    return parseReader(new StringReader(ns));
  }

  /**
   * Parse an XML element from an open input stream.
   * @param is - the input stream containing the XML code
   * @param code - ignored
   * @throws XmlDoc.ExParseError
   */
  public final XmlElement parseStream(InputStream is, int code)
  {
    // The reader decodes with the platform default charset.
    return parseReader(new InputStreamReader(is));
  }

  public final XmlElement parseReader(Reader r)
  {
    try
    {
      // Cleared first so a failed parse leaves getDocument() returning null, not the previous
      // document.
      document = null;
      
      XmlParser parser = takeParser();
      
      try
      {
        document = parser.parse(r, this);
      } catch (SAXParseException ee)
      {
        // Only SAXParseException is wrapped, keeping its message and line; every other exception is
        // passed on unchanged.
        XmlDoc.ExParseError error = new XmlDoc.ExParseError(ee.getMessage());
        error.setLocation("line " + ee.getLineNumber());
        throw error;
      } finally
      {
        // Runs even when parsing throws, so a parser is never lost from the pool.
        returnParser(parser);
      }
      
      return document;
    } catch (Throwable t)
    {
      // rethrow lets checked exceptions leave without being declared.
      throw rethrow(t);
    }
  }

  public final XmlElement getDocument()
  {
    return document;
  }

  @Override
  public final String toString()
  {
    // Allow the document root element to be null -- this is ok
    
    if (document == null)
      return "";
    else
      return document.toString();
  }
  
  /**
   * Shared by all instances and touched only through the synchronized static methods. Every
   * returned object is kept, so each pool holds as many objects as were ever in use at once.
   */
  private static Stack parserPool = new Stack();
  private static Stack bufferPool = new Stack();
  
  private static synchronized XmlParser takeParser() throws ParserConfigurationException, SAXException
  {
    XmlParser result = null;
    
    // An empty pool never blocks; it just builds a new parser.
    if (parserPool.isEmpty())
    {
      result = new XmlParser();
    } else
    {
      result = (XmlParser)parserPool.pop();
    }
    
    return result;
  }
  
  private static synchronized void returnParser(XmlParser p)
  {
    parserPool.push(p);
  }
  
  private static synchronized CharBuffer takeBuffer()
  {
    CharBuffer result = null;
    
    if (bufferPool.isEmpty())
    {
      result = new CharBuffer();
    } else
    {
      result = (CharBuffer)bufferPool.pop();
    }
    
    // The buffer is reset when it is returned, so it's ready to go
    
    return result;
  }
  
  private static synchronized void returnBuffer(CharBuffer p)
  {
    // Reset here so that takeBuffer can hand buffers out as they are.
    p.reset();
    bufferPool.push(p);
  }
  
  /**
   * Public hook into the shared buffer pool
   */
  public static CharBuffer borrowBuffer()
  {
    return takeBuffer();
  }
  
  /**
   * Release each borrowed buffer once and stop using it afterwards; the next borrower gets the
   * same object.
   */
  public static void releaseBuffer(CharBuffer b)
  {
    returnBuffer(b);
  }
  
  // Rethrows any exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }

    public static class ExParseError extends RuntimeException
    {
      public ExParseError(String message)
      {
        detail = message;
      }

      public ExParseError(String message, Throwable cause)
      {
        super(cause);
        detail = message;
      }

      public final void setProblem(String prefix)
      {
        problem = prefix;
      }

      public final void setCommandName(String commandName)
      {
        problem = commandName;
      }

      public final void setSource(String source)
      {
        problem = source;
      }

      public final void setLocation(String where)
      {
        location = where;
      }

      public final void setInput(String inputName)
      {
        input = inputName;
      }

      private String problem;
      private String input;
      private String detail;
      private String location;

      @Override
      public String getMessage()
      {
        return formatMessage(problem, input, location, detail);
      }

      /**
       * Each null part except mesg is skipped. E.g. prefix "bad", caller "f.xsl", mesg "d" gives
       * "Error while parsing XML: bad parsing 'f.xsl': d".
       */
      private static String formatMessage(String prefix, String caller, String state, String mesg)
      {
        String buff = "Error while parsing XML";

        if (prefix != null)
        {
          buff += ": ";
          buff += prefix;
        }

        if (caller != null)
        {
          buff += " parsing '";
          buff += caller;
          buff += "'";
        }

        if (state != null)
        {
          buff += ": at ";
          buff += state;
        }

        buff += ": ";

        buff += mesg;

        return buff;
      }
    }

  public static class ExInvalidPathSyntax extends RuntimeException
  {
    public ExInvalidPathSyntax(String path, String problem)
    {
      super("Invalid path syntax '" + path + "': " + problem);
    }
  }
}
