package arc.http;

import app.ArchiveEntryStream;
import app.AttributeDefinition;
import app.ChunkedInputStream;
import app.CountingInputStream;
import app.ElementDefinition;
import app.TransformerLoader;
import app.HttpMessage;
import app.KeyValue;
import app.LineReader;
import app.SeekableInputStream;
import app.StringType;
import app.Surrogates;
import app.XmlElement;
import arc.shell.Shell;
import arc.shell.ShellSyntax;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefinition;
import lombok.SneakyThrows;

import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An HTTP request.
 */
public final class HttpRequest extends HttpMessage
{
	public HttpRequest(
		int major,
		int minor,
		String method,
		String resname, 
		Surrogates klas,
		Vector parameters,
		LineReader in
		)
		throws MalformedURLException
	{
		super(klas, parameters);
		
		int		pos;

		inputStream = in.source;
		// -1 means Content-Length has not been read yet; prepareContent fills it in on first use.
		contentLength = -1;

		if (resname != null)
		{
			// If the resource name (sometimes called the request URI) starts with a URI "scheme",
			// then convert it into an absolute path.
			if (
				((pos = resname.indexOf(":/")) != -1) 
				&&
				((pos < (pos = resname.indexOf('?'))) || (pos == -1))
				)
				resname = new URL(resname).getPath();
			
			resname = TransformerLoader.decodeUrl(resname);
			
			// break apart the URL to separate the query from the resource name
			Collection	values = null;
			
			// The text after the first '?' is split on '&' into name/value pairs. For example,
			// "/a?x=1&y=2" keeps "/a" as the resource name.
			if ((pos = resname.indexOf('?')) != -1)
			{
				values = TransformerLoader.splitValues(resname.substring(pos + 1), '&');
				resname = resname.substring(0, pos);
			}
			
			// do common definitions like headers and vars if defined in the URL
			if (values != null && values.size() != 0)
				resname = applyOptions(values, resname);
			else 
			{
				// Without query values there are neither arguments nor headers.
				arguments = null;
				headers = null;
			}
		}

		// applyOptions may have replaced the path through ::processor.
		this.url = resname;
	}
	
	@Override
	public final String toString()
	{
		return new StringBuilder()
			.append(url)
			.append(" ")
			.append(formatHeaders())
			.toString();
	}
	
	/**
	 * Headers are formatted as "[k=v, k2=v2]" in HashMap iteration order, which is unspecified.
	 * This returns "" when headers is null and "[]" when the map is empty.
	 */
	private String formatHeaders()
	{
		String					s;
		String					key;
		String					value;
		boolean					first;
		
		if (headers == null)
			return "";
		
		first = true;
		s = "[";

		for (
			Iterator i = headers.keySet().iterator(); 
			i.hasNext();
			)
		{
			key = (String)i.next();
			value = (String)headers.get(key);
			if (first)
				first = false;
			else
				s+=", ";
			s+= key + "=" + value;
		}
		return s + "]";
	}	
	
	/**
	 * If the method has a body, then it is available using
	 * getBody(). If it has no body, then the return value is false.
	 *
	 * @return True if the request has a body, false if not.
	 */
	public final boolean hasContent()
	{
		// Only a request in state ST_NEW can report content. A missing Content-Length counts as no
		// content, even with chunked encoding.
		if (this.state == ST_NEW)
		{
			// see if this message was constructed with a content length;
			prepareContent(); 
			
			if (contentLength > 0)
				return true;
			else 
				return false; /* no content specified */
		}
		return false;
	}
	
	/**
	 * Get the value of the Content-Type header, if any.
	 */
	public final String getContentType()
	{
		return getHeader("Content-Type");
	}
	
	/**
	 * Get the length of the content, based on the value of the
	 * Content-Length header, or -1 if it is absent or not a number.
	 */
	public final long getContentLength()
	{
		String cl;
		
		// A value such as "-5" parses and is returned unchanged. Only non-numeric text gives -1.
		if ((cl = getHeader("Content-Length")) == null)
			return -1;
		
		try 
			{return Long.parseLong(cl);}
		catch (Throwable error) 
			{return -1;}
	}
	
	/**
	 * If a Content-Type header is present, retrieves the name of the 
	 * expected character set. Note that the validity of this value is
	 * not checked.
	 */
	public final String getCharset()
	{
		String contentType, charset;
		int pos;
		
		if ((contentType = getContentType()) == null) return null;
		
		// The match is case-sensitive, and the result runs up to the next ';'. For example,
		// "text/html; charset=utf-8; x=y" gives "utf-8", and quotes are kept.
		if ((pos = contentType.indexOf("charset=")) == -1) 
			return null;
		
		// 8 is the length of "charset=".
		charset = contentType.substring(pos + 8);
		if ((pos = charset.indexOf(';')) == -1) 
			return charset;
		
		return charset.substring(0, pos);
	}
	
	/**
	 * If there is a body to the request, return it as a stream with its
	 * content type set. Otherwise, return null.
	 *
	 * @return The stream, or null if there is no stream.
	 */
	public final ArchiveEntryStream getBody() 
	{
		String					result;
		long					len;
		
		if (this.state == ST_NEW)
		{
			// Content-Length takes precedence over Transfer-Encoding.
			if (prepareContent()) /* has content-length? */
			{
				// if we have a Content-Length, then this determines the content
				if (contentLength == 0) 
					return null;
				
				len = contentLength;
				body = new SeekableInputStream(inputStream, len);
				
				body.setContentType(getContentType());
				// The whole length is given to the stream, so contentLength drops to 0. A second
				// getBody call then returns null instead of a second stream over the same input.
				contentLength -= len;
				return body;
			}
			else if ((result = getHeader("Transfer-Encoding")) == null)
				// has no content-length, and no transfer-encoding
				return null;
			else if (!result.equalsIgnoreCase("chunked"))
				// has unknown transfer encoding
				return null;
			
			// with chunked encoding the length is given inline
			body = new CountingInputStream(new ChunkedInputStream(inputStream));

			body.setContentType(getContentType());
			return body;
		}
		else
			return null;
	}
	
	/**
	 * Reads the Content-Length header into contentLength if it is not
	 * yet known.
	 *
	 * @return False if the length is not known and there is no
	 * Content-Length header, true otherwise.
	 */
	private boolean prepareContent()
	{
		// The header is read only once, and after that the cached value is used, possibly reduced
		// by getBody. A non-numeric value throws NumberFormatException, unlike in
		// getContentLength.
		if (contentLength == -1)
		{			
			String value;			
			
			// get the content-length header and parse it into a long
			if ((value = getHeader("Content-Length")) == null)
				return false;
			
			contentLength = Long.parseLong(value);
		}		
		return true;
	}
	
	// -- processing and archiving ------------------------------
	/**
	 * Parse an XML string into an element.
	 */
	private static XmlElement parseXmlArgument(String key, String value)
		throws HttpRequest.ExXmlArgumentSyntax
	{
		XmlDoc		xdoc;

		// A null value yields no element rather than an error.
		if (value == null) return null;
		
		try
		{
			xdoc = new XmlDoc();
			xdoc.parseReader(new StringReader(value));
			return xdoc.getDocument();
		}
		catch (Throwable error)
		{
			// Any parse failure is reported together with the option key and the raw value.
			throw new HttpRequest.ExXmlArgumentSyntax(key, value, error.getMessage());
		}
	}

	/**
	 * Parse a shell script dialect string into an element.
	 */
	private static XmlElement parseShellArgument(String key, String value)
		throws HttpRequest.ExShellArgumentSyntax
	{
		Vector			args;
		
		if (value == null) return null;
		
		try
		{
			// parse the arguments
			args = ShellSyntax.parseArgs(new String[]{value}, 0);
			
			if (value == null)
				return null;
				
			// build elements for each of the arguments
			return ShellSyntax.buildResult(args);
		}
		catch (Throwable error)
		{
			throw new HttpRequest.ExShellArgumentSyntax(key, value, error.getMessage());
		}
	}

	/**
	 * Parse var definitions and add their values as headers
	 */
	private void applyVars(String key, String original, XmlElement xargs)
		throws HttpRequest.ExVarArgumentSyntax
	{
		int					i;
		XmlElement			arg;
		List				vars;
		String				name;
		
		try
		{
			// validate it against the var definitions
			varDefinitions.defineXPath(xargs);
			
			// A document without children adds no headers.
			if ((vars = xargs.children) == null || vars.size() == 0) 
				return;
			
			if (headers == null) 
				this.headers = new HashMap(vars.size());
			
			for (i = 0; i < vars.size(); i++)
			{
				arg = (XmlElement)vars.get(i);
	
				// Keys are lower-cased names, and a later var with the same name replaces an
				// earlier one. Plain query values are joined instead.
				headers.put(
					((name = arg.selectText("@name")).toLowerCase()), 
					arg.valueFor(null)
					);
			}

		}
		catch (Throwable error)
		{
			// Any failure, including validation against varDefinitions, is wrapped with the key
			// and the raw text.
			throw new HttpRequest.ExVarArgumentSyntax(key, original, error.getMessage());
		}
	}	
			
	/**
	 * Apply the options given in the query. The ::sargs and ::xargs values
	 * set the arguments, ::response sets the response handler, ::processor
	 * replaces the url, and ::xvars and ::svars add variables as headers.
	 * All other values are added as headers.
	 *
	 * @param values The query values.
	 * @param url The local url
	 * @return The url to use, or null if there are no values
	 */
	@SneakyThrows
	private String applyOptions(Collection values, String url)
	{
		String					value;
		KeyValue				kv;

		if (values == null || values.size() == 0)
			return null;

		// Option names are compared ignoring case, and pairs are handled in collection order.
		for (
			Iterator i = values.iterator(); 
			i.hasNext();
			)
		{
			// --- Initialize: each query value is "name=value"; without "=" the value is empty
			String pair = (String)i.next();
			int eq = pair.indexOf('=');
			kv = (eq == -1) ? new KeyValue(pair, "") : new KeyValue(pair.substring(0, eq), pair.substring(eq + 1));
			
			// --- Process
			if (kv.getName().equalsIgnoreCase("::sargs"))
			{
				// ::sargs and ::xargs share the arguments slot. The first one wins, and a second
				// of either kind throws.
				if (arguments == null)
					arguments = parseShellArgument("::sargs", kv.getValue());
				else
					throw new Exception("A ::sargs variable can only be set once.");
			}
			else if (kv.getName().equalsIgnoreCase("::xargs"))
			{
				if (arguments == null)
					arguments = parseXmlArgument("::xargs", kv.getValue());
				else
					throw new Exception("An ::xargs variable can only be set once.");
			}
			else if (kv.getName().equalsIgnoreCase("::response"))
			{
				// The value "referrer", in any case, is replaced by the Referer header value.
				response = kv.getValue();
				if (response.equalsIgnoreCase("referrer")) 
					response = getHeader("Referer");
			}
			else if (kv.getName().equalsIgnoreCase("::processor"))
			{
				// Each ::processor stores the current url as "referrer" and then substitutes its
				// own value. With several, the last one wins, and "referrer" holds the previous
				// processor.
				if (headers == null) 
					this.headers = new HashMap(values.size());
				
				// keep the original url as the referrer
				headers.put("referrer", url);
				
				url = kv.getValue();
			}
			else if (kv.getName().equalsIgnoreCase("::xvars"))
				applyVars("::xvars", kv.getValue(), parseXmlArgument("::xvars", kv.getValue()));
			else if (kv.getName().equalsIgnoreCase("::svars"))
				applyVars("::svars", kv.getValue(), parseShellArgument("::svars", kv.getValue()));
			else
			{
				if (headers == null) 
					this.headers = new HashMap(values.size());
				
				// Repeated names are joined with ", ". Since keys are lower-cased, a=1&A=2 gives
				// header "a" = "1, 2".
				headers.put(
					kv.getName().toLowerCase(), 
					((value = (String)headers.get(kv.getName().toLowerCase())) == null) 
					? kv.getValue()
					: (value + ", " + kv.getValue())
					);
			}
		}
		// This may differ from the incoming url if ::processor was given.
		return url;
	}

	// -- ivars -------------------------------------------------------------
	/**
	 * The resource the request refers to.
	 */
	private String url;

	/**
	 * The arguments given by ::sargs or ::xargs, formulated as
	 * XML. If there were none, then this is null.
	 */
	private XmlElement arguments = null;

	/**
	 * The headers, keyed by lower-case name, or null if there are none.
	 */
	private Map headers = null;
	
	/**
	 * The stream the request body is read from.
	 */
	private InputStream inputStream;
	
	/**
	 * The length specified for the request body, or
	 * -1 if it is not yet known.
	 */
	private long contentLength;

	/**
	 * The body stream handed out by getBody().
	 */
	private ArchiveEntryStream body = null;
	
	/**
	 * The handler for responses to the resource referenced by this request.
	 */
	private String response = null;

	/**
	 * Not assigned in this class.
	 */
	private Vector parameters = null;

	/**
	 * The state of processing the request body, one of ST_... 
	 */
	private int state = ST_NEW;
	/**
	 * Initial state of request, before the body has been read.
	 */
	private static final int ST_NEW  = -1;

	/**
	 * The definitions that ::xvars and ::svars variables are checked against.
	 */
	private static XmlDocDefinition varDefinitions = new XmlDocDefinition();
	
	/**
	 * This block runs after varDefinitions is created, because static initializers run in source
	 * order. It defines the "var" element whose "name" attribute applyVars turns into header
	 * names.
	 */
	static
	{
		ElementDefinition	def = new ElementDefinition("var", StringType.anyString, "A variable", 0, Integer.MAX_VALUE);
		
		def.addAttribute(new AttributeDefinition("name", StringType.anyString, "The name of the variable", 1));
		
		varDefinitions.addChild(def);
	}

	/**
	 * A query option whose value cannot be parsed.
	 */
	public static class ExArgumentSyntax extends Exception
	{
		public ExArgumentSyntax(String key, String value, String msg)
		{
			super("Invalid " + key + " value '" + value + "': " + msg);
		}
	}

	public static class ExXmlArgumentSyntax extends ExArgumentSyntax
	{
		public ExXmlArgumentSyntax(String key, String value, String msg)
		{
			super(key, value, msg);
		}
	}

	public static class ExShellArgumentSyntax extends ExArgumentSyntax
	{
		public ExShellArgumentSyntax(String key, String value, String msg)
		{
			super(key, value, msg);
		}
	}

	public static class ExVarArgumentSyntax extends ExArgumentSyntax
	{
		public ExVarArgumentSyntax(String key, String value, String msg)
		{
			super(key, value, msg);
		}
	}
}
