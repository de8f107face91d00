package arc.nxml;

import app.Utf8Tables;

/**
 * Reader for UTF-8 encoded XML.
 */
public final class XmlUTF8Reader
{
	static
	{
		// Runs once, when the class is first initialized. The instance is not kept.
		new Utf8Tables();
	}
	
}
