package arc.nxml;

import app.CharTableBuilder;

/**
 * Specialized XML document builder.
 */
public final class XmlQBDocument
{
	/*************************************************************************
	 * Creates the document builder.
	 */
	public XmlQBDocument()
	{
		// Create the buffers and initialize them.
		new CharTableBuilder(1024);
	}
	
}
