package app;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Vector;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/** This object facilitates loading of transformer objects. The primary method is 
  * the createTransformer() method, which looks up a stylesheet asset by name,
  * loads its content through the server session and then creates a
  * Transformer object. */
public class TransformerLoader  {

    /**
     * Must be set through the one-argument constructor before any lookup; the no-arg constructor
     * leaves it null.
     */
    public ServerConnection assetService;

    /** Constructor */
    public TransformerLoader(ServerConnection session) {
        assetService = session;
    }

    /** No-arg constructor */
    public TransformerLoader() {
    }

    /** create the transformer object. Calls loadStylesheet to
      * load the stream as a string. Uses TransformerFactory to
      * compile the stylesheet template. */
    public Transformer createTransformer(String name)
	throws UnsupportedEncodingException, // load
	TransformerConfigurationException    // create
    {
	// Returns null when no stylesheet has that name or no content comes back. The compiled
	// Templates are not kept, so each call compiles again, and caching is left to
	// TransformerRegistry.
	Transformer result = null;
	String content = null;
	Long id = null;

	// look up by name 
	if ((id=findStylesheetId(name)) != null &&
        // if found, load the stylesheet content as a string, then compile.
	    ((content = loadStylesheet(id)) != null)) {
	    // compile it into a template, create a Transformer from that
	    TransformerFactory factory = TransformerFactory.newInstance();
	    Templates template = factory.newTemplates(new StreamSource(new StringReader(content)));
	    result = template.newTransformer();
	}

	// return the object or null
	return result;
    }

    /** Find the stylesheet object id given the name */
    public Long findStylesheetId(String name) {
	// a name containing the quote character cannot form a valid literal
	if ((name != null) && (name.indexOf('\'') >= 0)) return null;

	// query for the stylesheet object id using the asset service channel
	StringXmlWriter w = new StringXmlWriter((byte) 0);
	// The name sits inside a single-quoted literal, so names containing a quote are rejected
	// above. A null name becomes the literal 'null'.
	String where = "type=application/arc-fcp-xslt and name='" + name + "'";
	w.writeTextElement("where", null, where);
	XmlElement response = assetService.sendRequestWithAttachment("asset.query", 
                                                                 w.getResult(), null, null);
	XmlElement idElement = response.resolvePath("id", false);
	// look up the id
	Long idValue = null;
	if (idElement != null) {
	    // Only the first "id" element is read; a non-numeric value throws NumberFormatException.
	    idValue = Long.parseLong(idElement.getValue());
	}
	// return it
	return idValue;
    }

    /** Load the stylesheet content as a string. Call archive service to get
      * the content */
    public String loadStylesheet(Long sid)
	throws UnsupportedEncodingException // for the string conversion
    {
	String content = null;
	StringXmlWriter w = new StringXmlWriter((byte) 0);
	// A null id sends the request without an id element.
	if (sid != null) w.writeLongElement("id", sid.longValue());
	// The response content is written into the single ByteArrayOutputStream added below and read
	// back from index 0.
	StreamOutput output = new StreamOutput();
	
	// receive the content into a byte array stream
	output.streams.add(new ByteArrayOutputStream());
	
	// call the archive service with the request
	assetService.sendRequestWithAttachment("asset.content.get", w.getResult(), 
                                               null, output);
	if (output.streams.size() > 0) {
	    // get the stream
	    ByteArrayOutputStream baos = (ByteArrayOutputStream) output.streams.elementAt(0);
	    if (baos != null) {
		// The bytes are decoded as UTF-8.
		content = new String(baos.toByteArray(), "UTF8");
	    }
	}
	// return the object or null
	return content;
    }

    /* =======================================================================
     *
     * URL Decoder Utilities
     *
     * ======================================================================= */

    /** This routine takes a URL-encoded string and decodes the
     * "%xx" escapes and '+' characters back into its original string.
     * @return the decoded string, or null if it is empty. */
    public static String decodeUrl(String input) {
	// Example: "a%20b+c" decodes to "a b c". Each "%" needs two hex digits after it, or substring
	// or parseInt throws. Each escape becomes one char, so "%C3%A9" gives two chars.
	CharBuffer buf = BufferFactory.take();
	try {
	    // loop and process each character.
	    for(int i=0; i < input.length(); i++) {
		char ch = input.charAt(i);
		switch(ch) {
		case '%':
		    ch = (char) Integer.parseInt(input.substring(i + 1, i + 3), 16);
		    i = i + 2;
		    break;
		case '+':
		    ch = ' ';
		    break;
		}
		buf.append(ch);
	    }
	    // return it
	    return (buf.length() == 0 ? null : buf.toString());
	}
	finally {
	    // The text is taken before this release runs, and the buffer goes back to the pool even
	    // when decoding throws.
	    BufferFactory.release(buf);
	}
    }

    /** Covert a string to a collection of strings (fields separated by splitChar). */
    public static Collection splitValues(String buff, char splitChar)
    {
	// return nothing if the string is null
	if (buff == null) return null;

	// create a new list
	Collection alist = new Vector();

	// split the string into tokens, adding each to the list
	CharTokenizer st = new CharTokenizer(buff, splitChar);
	while(st.hasMore()) alist.add(st.next());

	// return the list
	return alist;
    }

}
