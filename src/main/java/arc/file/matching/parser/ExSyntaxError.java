package arc.file.matching.parser;

import java.util.Vector;

/**
 * Thrown when an profile cannot be parsed.
 */
public class ExSyntaxError extends Throwable
{
	/**
	 * The profile source if available, or null
	 */
	private String source;
	
	/**
	 * Line in the source where the error occurred.
	 */
	private int line;
	
	/**
	 * Char position in the source where the error occurred.
	 */
	private int column;
	
	/**
	 * A list of tokens that were expected at this point if
	 * the error occurred due to one or more unexpected tokens,
	 * or null.
	 */
	private Vector expected;
	
	/**
	 * Additional details about the syntax error.
	 */
	private String detail;
	
	/**
	 * Create the profile error.
	 * 
	 * @param	source		The profile source if available, or null
	 * @param	line		Line in the source where the error occurred.
	 * @param	column		Char position in the source where the error occurred.
	 * @param	expected	A list of tokens that were expected at this point if
	 * 						the error occurred due to one or more unexpected tokens,
	 * 						or null.
	 * @param	detail		Additional details about the syntax error.
	 */
	public ExSyntaxError(
		String source, 
		int line,
		int column,
		Vector expected,
		String detail
		)
	{
		// The source may be null; getMessage then leaves out both the source line and the source
		// prefix at the error column.
		this.source = source;
		this.line = line;
		this.column = column;
		this.expected = expected;
		this.detail = detail;
	}
	/**
	 * Create the profile error without position details.
	 * 
	 * @param	source		The profile source if available, or null
	 * @param	detail		Additional details about the syntax error.
	 */
	public ExSyntaxError(
		String source, 
		int line,
		String detail
		)
	{
		// The column is set to -1 so that getMessage skips the whole position block. The line
		// argument is not stored.
		this.source = source;
		this.column = -1;
		this.expected = null;
		this.detail = detail;
	}
	
	@Override
	public String getMessage()
	{
		StringBuffer msg;
		
		msg = new StringBuffer();
		msg.append("\nSyntax error in Profile:\n");

		if (source != null)
		{
			msg.append("    ");
			msg.append(source);
		}
		
		// Column -1 means no position is known, so neither line, column nor source prefix is
		// printed.
		if (column != -1)
		{
			msg.append("\n\n");
			msg.append("Error at [line: ");
			msg.append(String.valueOf(line));
			msg.append(", column: ");
			msg.append(String.valueOf(column));
			msg.append("]:\n");
			
			if (source != null)
			{
				msg.append("    ");
				// The source is printed only up to the error column, then " ...". For example,
				// "abc def" at column 4 gives "abc  ...". The column must not exceed the source
				// length.
				msg.append(source.substring(0, column));
				msg.append(" ...\n");
			}
			
		}			

		if (detail != null)
		{
			msg.append("\n");
			msg.append("    ");
			msg.append(detail);
		}
			
		if (expected != null)
		{
			msg.append("\n\n");
			// Exactly one entry reads "Expected:"; any other count, including zero, reads
			// "Expected one of:".
			if (expected.size() == 1)
				msg.append("    Expected:");
			else
				msg.append("    Expected one of:");
			for (int i=0; i < expected.size(); i++)
			{
				msg.append("\n        ");
				msg.append(expected.get(i).toString());
			}
		}
		return msg.toString();
	}
}
