package app;

import java.util.Iterator;
import java.util.Vector;

/**
 * An HTTP message: its header fields, as KeyValue pairs.
 */
public abstract class HttpMessage {
	private final Vector headerFields;

	protected HttpMessage(Surrogates klas, Vector headerFields) {
		this.headerFields = headerFields;
	}

	/**
	 * The value of the first header field of that name (ignoring case), or null.
	 */
	public String getHeader(String name) {
		if (headerFields != null) {
			for (Iterator i = headerFields.iterator(); i.hasNext();) {
				KeyValue kv = (KeyValue) i.next();
				if (kv.getName().equalsIgnoreCase(name)) {
					return kv.getValue();
				}
			}
		}
		return null;
	}
}
