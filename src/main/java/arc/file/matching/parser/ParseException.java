package arc.file.matching.parser;

import app.Token;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception
{
  /**
   * This is true only for the token constructor. getMessage then relies on currentToken,
   * expectedTokenSequences and tokenImage all being set.
   */
  private boolean hasTokenInfo;

  /**
   * This is the last token that has been consumed successfully.  If
   * this object has been created due to a parse error, the token
   * following this token will (therefore) be the first error token.
   */
  public Token currentToken;

  /**
   * The token sequences the parser was expecting at the point
   * where the error occurred, as indexes into tokenImage.
   */
  public int[][] expectedTokenSequences;

  /**
   * The printable images of the tokens, indexed by token kind.
   */
  public String[] tokenImage;

  /**
   * Constructor with currentToken, expectedTokenSequences, and tokenImage.
   */
  public ParseException(
    Token currentTokenVal, 
    int[][] expectedTokenSequencesVal, 
	String[] tokenImageVal
	) 
  {
    // An empty message is passed because getMessage builds the text from the token fields instead.
    super("");
	hasTokenInfo				= true;
    currentToken				= currentTokenVal;
    expectedTokenSequences		= expectedTokenSequencesVal;
    tokenImage					= tokenImageVal;  
 }

  /**
   * Constructor without token information.
   */
  public ParseException() 
  {
    super();
	hasTokenInfo = false;
  }

  /**
   * Constructor with message.
   */
  public ParseException(String message) 
  {
    super(message);
    hasTokenInfo = false;
  }

  /**
   * Returns the standard message when there is no token information.
   * Otherwise, it uses "currentToken" and "expectedTokenSequences" to
   * generate a parse error message and returns it.
   */
  @Override
  public String getMessage()
  {
    if (!hasTokenInfo)
      return super.getMessage();
    
	StringBuffer expected;
    int maxSize = 0;
    
	expected = new StringBuffer();
	// Each expected sequence goes on its own line. The longest one sets maxSize, which bounds how
	// many actual tokens are quoted below.
	for (int i = 0; i < expectedTokenSequences.length; i++)
	{
      if (maxSize < expectedTokenSequences[i].length)
		maxSize = expectedTokenSequences[i].length;

      for (int j = 0; j < expectedTokenSequences[i].length; j++)
		expected.append(tokenImage[expectedTokenSequences[i][j]]).append(" ");
      
	  // Kind 0 ends the input, as the loop below treats it. A sequence ending in any other kind
	  // may continue, so "..." is added.
	  if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0)
		expected.append("...");
      
	  expected.append(lineSeparator).append("    ");
	}

	String retval = "Encountered \"";
    Token tok = 
		this.currentToken.next;
	
	// Up to maxSize tokens after the last good one are quoted. If the longest expected sequence
	// has 2 kinds, two found tokens are shown. Kind 0 stops the loop and prints tokenImage[0]
	// instead of an image.
	for (int i = 0; i < maxSize; i++)
	{
		if (i != 0) 
			retval += " ";
		
		if (tok.kind == 0)
		{
			retval += 
				tokenImage[0];
		
			break;
		}
		
		retval += 
			escape(tok.image);
		
		tok = 
			tok.next; 
	}
	
	// The position reported is that of the first bad token, the one after currentToken.
	retval += "\" at line " + 
		currentToken.next.beginLine + ", column " + currentToken.next.beginColumn;
	retval += "." + lineSeparator;
	
	if (expectedTokenSequences.length == 1)
		retval += "Was expecting:" + 
			lineSeparator + "    ";
	else
		retval += "Was expecting one of:" + 
			lineSeparator + "    ";
	
	retval += expected.toString();
    
	return retval;
  }

  /**
   * The end of line string for this machine.
   */
  private String lineSeparator = System.getProperty("line.separator", "\n");
  
  /**
   * Used to convert raw characters to their escaped version
   * when these raw version cannot be used as part of an ASCII
   * string literal.
   */
  private static String escape(String str)
  {
    StringBuffer retval;
	char ch;
	
	retval = new StringBuffer();
    for (int i = 0; i < str.length(); i++) 
	{
		switch (str.charAt(i))
		{
		  // NUL characters are dropped entirely.
		  case 0 :
			continue;
		  case '\b':
			retval.append("\\b");
			continue;
		  case '\t':
			retval.append("\\t");
			continue;
		  case '\n':
			retval.append("\\n");
			continue;
		  case '\f':
			retval.append("\\f");
			continue;
		  case '\r':
			retval.append("\\r");
			continue;
		  case '\"':
			retval.append("\\\"");
			continue;
		  case '\'':
			retval.append("\\\'");
			continue;
		  case '\\':
			retval.append("\\\\");
			continue;
		  default:
			if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) 
			{
			  String s = "0000" + Integer.toString(ch, 16);
			  retval.append("\\u" + s.substring(s.length() - 4, s.length()));
			} 
			else 
			{
			  retval.append(ch);
			}
			continue;
		}
	}
    return retval.toString();
  }

}
