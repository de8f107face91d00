package arc.function.parser;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception
{
  private boolean useDefaultMessage;

  /**
   * Constructor without a message.
   */
  public ParseException() 
  {
    super();
	useDefaultMessage = false;
  }

  /**
   * Returns the standard message.
   */
  @Override
  public String getMessage()
  {
    // With the no-argument constructor this is null, because Exception() sets no detail message.
    return super.getMessage();
  }

  /**
   * The end of line string for this machine.
   */
  private String lineSeparator = System.getProperty("line.separator", "\n");
}
