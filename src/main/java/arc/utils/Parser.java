/*
 * Tokenizes text from a Reader, splitting on spaces and newlines. A token may open with a double
 * quote to take in delimiters, and backslashes escape a quote or another backslash. The shared
 * field current holds the last character read, and position counts every character consumed.
 * readUntil instead reads raw text up to any given delimiter and leaves that delimiter unread,
 * while nextToken consumes the space or newline that ends a token.
 */
package arc.utils;

import app.BufferFactory;
import app.CharBuffer;
import app.ParsedToken;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

public final class Parser {
  private LineNumberReader reader;
  private int current;
  private int quoteChar;
  
  /** Position of the cursor, in the original stream. */
  public int position;
  
  public Parser(Reader reader) {
    this.reader = new LineNumberReader(reader);
    this.position = 0;
    this.quoteChar = '"';
  }
            
  /**
   * Returns null at end of input or when reading fails; quoting errors are thrown.
   */
  public final ParsedToken nextToken() {
    return readToken(new char[] { ' ', '\n' });
  }
  
  /**
   * Skips leading spaces and newlines and stops before the delimiter, leaving it unread. Read
   * errors end the text early. Returns null at end of stream or when nothing was read.
   */
  public final String readUntil(char[] expected) {
    if (skipSpaces() == -1) return null;
        
    CharBuffer b = BufferFactory.obtain();
    try {
      try {
        while (true) {
          // mark(1) before each read lets a delimiter be pushed back with reset, uncounted in
          // position.
          reader.mark(1);
          current = reader.read();
          if (current == -1)    break;      
          if (containsChar((char) current, expected)) {
            reader.reset();
            break;
          }      
          
          b.append((char) current);
          position++;
        }
      } catch (Exception x) {
      }
      
      if (b.length() == 0) return null;
      
      return b.toString();      
    } finally {
      BufferFactory.release(b);
    }
  }
  

    
  private ParsedToken readToken(char[] expected) {
    if (skipSpaces() == -1) return null;
    
    boolean firstChar = true;

    boolean quoted = false;
    boolean backslashSeen = false;
    
    CharBuffer b = BufferFactory.obtain();
    try {
      while (true) {      
        current = reader.read();  // -1 at end of stream
        
        if (current == -1) {
          // A trailing lone backslash is kept literally; end of input inside quotes throws.
          if (backslashSeen) b.append('\\');
          
          if (quoted) {
            throw new ExMissingClosingQuote();
          } else {
            break;
          }
        }
        
        // Counted before the checks below, so a delimiter that ends the token is consumed and
        // counted too.
        position++;
        
        if (firstChar) {
          firstChar = false;
          // Only a first-character quote opens quoted mode, and it is not part of the text.
          if (current == quoteChar) {
            quoted = true;
          } else if (current == '\\') {
            backslashSeen = true;
          } else {
            b.append((char) current);
          }
        } else {
          if (current == '\\') {
            if (backslashSeen) {
              // escaped backslash
              backslashSeen = false;
              b.append('\\');
            } else {
              backslashSeen = true;
            }
          } else if (current == quoteChar) {
            // An unescaped quote in mid-token throws in unquoted text, e.g. ab"c reports 'ab"'; in
            // quoted text it closes the token, and anything after it is left for the next call.
            if (! backslashSeen) {
              if (! quoted) {
                // Something went wrong: the quotation did not start at the beginning of the token.
                // This is invalid syntax.
              
                throw new ExMissingLeadingQuote(b.toString() + ((char) quoteChar));
              } else {
                // closing quote
                break;
              }
            } else {
              // An escaped quote is kept as a plain quote; the delimiter test only matters if the
              // quote were itself a delimiter.
              if (! quoted && containsChar((char) current, expected)) break;
              b.append((char) current);
              backslashSeen = false;
            }
          } else {
            // A backslash before any other character is kept, so a\b stays a\b and a\ b ends as
            // 'a\'.
            if (backslashSeen) {
              b.append('\\');
              backslashSeen = false;
            }
            
            if (quoted) {
              b.append((char) current);
            } else if (containsChar((char) current, expected)) {
              break;
            } else {
              b.append((char) current);
            }
          }
        }
      }
     
      return new ParsedToken(b.toString(), quoted);
    } catch (ExMissingLeadingQuote ex) {
      throw ex;
    } catch (ExMissingClosingQuote ex) {
      throw ex;
    } catch (Exception ignored) {
      // read failed, fall through.
    } finally {
      BufferFactory.release(b);
    }
    
    return null;
  }
  
 
  
    
  /**
   * Skips ' ' and '\n', the delimiters, so a token never begins with one; tabs are not skipped.
   * Returns the next character unconsumed, or -1 at end.
   */
  private int skipSpaces() {
    try {
      while (true) {
        reader.mark(1);
        current = reader.read();
        if (current == -1) return current;
        if (current != ' ' && current != '\n') {
          reader.reset();
          return current;
        }
        position++;
      }
    } catch (IOException x) {
      // An IOException here escapes unchecked, unlike read failures inside readToken and
      // readUntil.
      throw sneakyThrow(x);
    }
  }
    
        
  private static boolean containsChar(char c, char[] array) {
    for (int i = 0; i < array.length; i++) {
      if (array[i] == c) return true;
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  

  public static class ExMissingLeadingQuote extends RuntimeException {
    public ExMissingLeadingQuote(String aString) {
      super("Missing leading quote: '" + aString + "'.");
    }
  }
  
  public static class ExMissingClosingQuote extends RuntimeException {
    public ExMissingClosingQuote() {
      super("Missing closing quote.");
    }
  }

  
}
