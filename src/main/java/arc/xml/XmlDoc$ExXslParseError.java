package arc.xml;

public class XmlDoc$ExXslParseError extends Exception
{
  public final void setProblem(String prefix)
  {
    problem = prefix;
  }

  public final void setInput(String inputName)
  {
    input = inputName;
  }

  private String problem;
  private String input;
  private String detail;

  @Override
  public String getMessage()
  {
    // state is always passed as null, so the ": at" part never appears.
    return formatMessage(problem, input, null, detail);
  }
  
  /**
   * Each null part except mesg is skipped. E.g. prefix "bad", caller "f.xsl", mesg "d" gives
   * "Error while parsing XSL: bad parsing 'f.xsl': d".
   */
  private static String formatMessage(String prefix, String caller, String state, String mesg)
  {
    String buff = "Error while parsing XSL";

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
