/*
 * Prints one line for each consume call, giving the file, the construct name, the logical and
 * encapsulation options and any metadata entry names, then forwards the call to a chained
 * consumer. The class also holds static string helpers: inserting a quote string before double
 * quotes, null-tolerant equality, and resolving backslash escapes, where unescape drives
 * parseUnicodeEscape and parseOctalEscape over one shared StringCharacterIterator.
 */
package app;

import arc.exception.TransientFailure;
import arc.xml.XmlDocMaker.ExNoRootNode;

import java.io.IOException;
import java.io.PrintStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 *  used to log any time the consumer actually
 *  receives output.
 */
public class LoggingConsumer
implements 
  Consumer 
{

  private PrintStream out;
  private Consumer next;
  
  public LoggingConsumer
  (PrintStream logstream,
   Consumer nextcon
  )
  { 
    out = logstream; 
    next = nextcon; 
  }
  
  /**
   *  Logs the call, then passes it on to the next consumer, if any.
   */
  @Override
  public final OutputSink consume
  (Construct construct, 
   String filename,
   ConsumeOptions options
  )
  throws TransientFailure,
         ExNoRootNode,
         IOException
  { 
    StringBuilder buf = new StringBuilder();
    
    buf.append
      ("Consume: "+filename+" ");
    
    buf.append("[");
    buf.append("construct: "+construct.name);
    buf.append(", logical: "+options.logical);
    buf.append(", encapsulation: "+options.encapsulation);
    
    // Metadata names are added only when the construct has a non-empty entries list.
    if (construct.metadata != null
        && construct.metadata.entries != null
        && construct.metadata.entries.size() > 0)
    {
      buf.append(", metadata: "+names(construct.metadata.entries));
    }
    buf.append("]");
    
    out.println(buf.toString());
     
    // Without a next consumer the call ends here and returns null.
    return next == null?
             null : 
             next.consume(construct, filename, options);
  }
  
  
  /**
   *  The element names of the given nodes; for "raw-xml" nodes
   *  the name of their first child is given.
   */
  private static List names(List xmlnodes)
  {
    // A null list gives null, not an empty list.
    List names = null;
    
    if (xmlnodes != null)
    {
      names = new ArrayList();
      for (XmlElement node : (List<XmlElement>) xmlnodes)
      {
        if (node.name.equals("raw-xml"))
        { 
          XmlElement child = null;
          // Any Throwable from getChild counts as no child, and such a raw-xml node is left out of
          // the result.
          try
          {
            child = node.getChild(0);
          }
          catch (Throwable t)
          {
            // no usable child, skip this node
          }
            
          if (child != null)
          {
            names.add("raw-xml/"+child.name);
          }
        }
        else
        { 
          names.add(node.name); 
        }
      }
    }
    
    return names;    
  }

  /**
   *  Inserts the given quote string before each double quote
   *  in the text.
   */
  public static String escapeQuotes
  (String text, String quote, char p)
  {
    if (text == null)
    { return null;
    }
    int ii;
    // The buffer comes from BufferFactory and is released in the finally block, even when
    // appending throws.
    CharBuffer r = BufferFactory.acquire(text.length());
    try
    {
      ii = -1;
      int iiold = 0;
      do
      {
        // Example: with text a"b and quote \, ii is 1, so "a" and then the quote are appended.
        // iiold stays on the double quote, so the final substring(1) appends it, giving a\"b.
        ii = text.indexOf('"', ii+1);
        if (ii == -1)
        { break;
        }
        r.append(text.substring(iiold, ii));
        r.append(quote);
        iiold = ii;
      }
      while (ii != -1);
      r.append(text.substring(iiold));
      return r.toString();
    }
    finally
    { BufferFactory.release(r);
    }  
  }

  /**
   */
  public static boolean equalsNullSafe(Object one, Object two)
  {
    // Both null gives true; exactly one null gives false; otherwise the first object's equals
    // decides.
    if (one == null
    ||  two == null)
    { if (one == null
      &&  two == null)
      { return true;
      }
      else
      { return false;
      }
    }
    return one.equals(two);
  }

  /**
   */
  public LoggingConsumer() { }

  
  /**
   *  Resolves the backslash escapes of a string literal;
   *  the delimiter may itself be escaped.
   */
  public static String unescape
  (final String text, char delimiter) 
  {
    // Checked exceptions thrown inside, such as the invalid-escape Exception, leave through
    // sneakyThrow without being declared.
    try 
    {
      StringBuffer result = new StringBuffer(text.length());
      StringCharacterIterator iterator = new StringCharacterIterator(text);
      char character =  iterator.current();
      while (character != CharacterIterator.DONE ){
          if (character == '\\') 
          {
              character = iterator.next();
              if (character == CharacterIterator.DONE) {
                  throw new Exception("Invalid string literal - unexpected end of escape.");
              } else if (character == delimiter) {
                  result.append(delimiter);
              } else if (character == '\\') {
                  result.append('\\');
              } else if (character == 'n') {
                  result.append('\n');
              } else if (character == 'r') {
                  result.append('\r');
              } else if (character == 't') {
                  result.append('\t');
              } else if (character == 'b') {
                  result.append('\b');
              } else if (character == 'f') {
                  result.append('\f');
              } else if (character == 'u') {
                  result.append( parseUnicodeEscape( iterator ) );
                  // The escape parsers stop on the character after the escape; step back onto
                  // the escape's last character, so the next() below lands on that one.
                  iterator.previous();
              } else if (character >= '0' && character < '4' ) {
                  result.append( parseOctalEscape( iterator, 3 ));
                  iterator.previous();
              } else if (character > '3' && character <= '9') {
                  result.append( parseOctalEscape( iterator, 2 ));
                  iterator.previous();
              } else {
                  throw new Exception( "Invalid string literal - invalid escape sequence" );
              }
          } else {
              result.append(character);
          }
          // Every branch leaves the iterator on the last character it used, so this step moves to
          // the next unread character.
          character = iterator.next();
      }
      return result.toString();
    } catch (Throwable t) { throw sneakyThrow(t); }
  }

  /**
   *  Reads up to four hex digits following the iterator's position.
   */
  public static char parseUnicodeEscape(StringCharacterIterator iterator)
  {
    char character;
    StringBuffer hex = new StringBuffer(4);
    character = iterator.next();
    // Stops after four characters or at the end of the text. Fewer digits give a smaller value,
    // and none at all makes parseInt("") throw NumberFormatException.
    while (! (character == CharacterIterator.DONE || hex.length() == 4) ) {
        hex.append(character);
        character = iterator.next();
    }
    character = (char)Integer.parseInt(hex.toString(), 16);
    return character;
  }

  /**
   *  Reads up to termlen octal digits, starting at the iterator's
   *  current character.
   */
  public static char parseOctalEscape
  (StringCharacterIterator iterator, int termlen)
  {
    char character;
    StringBuffer octal = new StringBuffer(termlen);
    // Unlike the Unicode parser, this starts at the current character, the first digit that
    // unescape has already seen. Example: in \41x, termlen is 2, "41" parses to 33, and the
    // iterator ends on x.
    character = iterator.current();
    octal.append(character);
    character = iterator.next();
    while (! (character == CharacterIterator.DONE || octal.length() == termlen) ) {
        octal.append(character);
        character = iterator.next();
    }
    character = (char)Integer.parseInt(octal.toString(), 8);
    return character;
  }

  /**
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { 
    // The cast to T is unchecked and erased, so t is rethrown as it is. The RuntimeException
    // return type lets callers write throw sneakyThrow(t).
    throw (T)t; 
  }

  
}
