package arc.function;

/**
 * Thrown when a function cannot be parsed.
 */
public class ExSyntaxError extends Throwable
{
	@Override
	public String getMessage()
	{
		StringBuffer msg;
		
		msg = new StringBuffer();
		msg.append("\nSyntax error in Function:\n");

		// this error holds no source text or position
		String source = null;
		msg.append("    ");
		// StringBuffer.append of a null String adds the text "null".
		msg.append(source);
		
		// This comparison is always true, so the position block is always built.
		if (0 != -1)
		{
			msg.append("\n\n");
			msg.append("Error at [position: ");
			msg.append(String.valueOf(0));
			msg.append("]:\n");
			msg.append("    ");
			
			if (source != null)
				msg.append(source.substring(0, 0));
			msg.append(" ...\n");
			
		}			

		return msg.toString();
	}
}
