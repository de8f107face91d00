/*
 * Base for server clients: each instance keeps a name and a connection pool made on demand, and
 * getSession takes a session from that pool or, before connect, asks the subclass for a new one.
 * Class-wide state holds a property map, a map from protocol name to ConnectionListener, a default
 * ClientConfig and an id counter starting at 1. Static helpers turn a string with an optional
 * "name:" prefix into an input or output, and drain streams. Nested exception types describe
 * transport, server and session failures.
 */
package arc.mf.client;

import app.ServerConnection;
import app.ArchiveEntryStream;
import app.ArchiveOutput;
import app.Chunk;
import app.ChunkSource;
import app.ClientConfig;
import app.ConnectionListener;
import app.ConnectionPool;
import app.DirectoryExtractor;
import app.FileOutput;
import app.OutputEntry;
import app.UrlEntry;
import arc.message.DimeRecord;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import arc.exception.TransientIOFailure;
import app.ServerError;
import java.util.Collection;

public abstract class ServerClient {
	private static boolean enabled = false;
	/**
	 * Shared by every instance; reads and writes go through the class-synchronized getProperty and
	 * storeProperty.
	 */
	private static Map properties = new HashMap(1);
	private static ClientConfig defaultHandler = null;
	/**
	 * Looked up by findProtocol with the text before the first colon of a target string.
	 */
	private static Map protocols = new HashMap();

	private String name;
	/**
	 * Volatile because getSession reads it without a lock while connect sets it under the instance
	 * lock.
	 */
	private volatile ConnectionPool connector;
	private static int unusedCounter = 0;
	private static long idCounter = 1L;
	private static int unusedFlags = 0;

	public static void setDefaultHandler(final ClientConfig defaultHandler) {
		ServerClient.defaultHandler = defaultHandler;
	}

	public static ClientConfig getDefaultHandler() {
		return ServerClient.defaultHandler;
	}

	public ServerClient(final String name, final boolean unused) {
		this.name = name;
		this.connector = null;
	}

	public static synchronized int getCount() {
		return 0;
	}

	private static synchronized long generateId() {
		// Post-increment returns the current value, so the first id is 1; the class lock keeps ids
		// unique across threads.
		return idCounter++;
	}

	public final String getName() {
		return this.name;
	}

	public static synchronized boolean isInitialized() {
		if (properties == null) {
			return false;
		}
		return true;
	}

	private static synchronized String getProperty(final String name) {
		if (properties == null) {
			return null;
		}
		return (String) properties.get(name);
	}

	private static synchronized void storeProperty(final String name, final String value) {
		if (properties == null) {
			return;
		}
		properties.put(name, value);
	}

	public final synchronized void connect(final boolean unusedFlag) {
		// Check and create happen under the instance lock, so concurrent calls still make a single
		// pool.
		if (connector == null) {
			connector = new ConnectionPool(this);
		}
	}

	private static synchronized ConnectionListener findProtocol(final String name) {
		return (ConnectionListener) protocols.get(name);
	}

	public final ServerConnection getSession() {
		ServerConnection session;
		if (this.connector == null) {
			// Without a pool, each call returns a fresh session from the subclass.
			session = newSession();
		} else {
			session = this.connector.acquire();
		}
		return session;
	}

	public static OutputEntry openInput(String url) throws IOException {
		String protocol = null;
		int colon;
		ConnectionListener listener;
		// Everything before the first colon is the protocol name. Example: "x:data" with a
		// listener registered under "x" returns that listener's input; a string with no colon, or
		// a prefix with no listener such as "C" in "C:\in", falls through to a UrlEntry over the
		// whole string.
		if ((colon = url.indexOf(":")) != -1) {
			protocol = url.substring(0, colon);
			listener = findProtocol(protocol);
			if (listener != null) {
				return listener.createInput();
			}
		}
		return new UrlEntry(url);
	}

	public static ArchiveOutput openOutput(String target) {
		try {
			String protocol = null;
			int colon;
			ConnectionListener listener;
			if ((colon = target.indexOf(':')) != -1) {
				protocol = target.substring(0, colon);
				listener = findProtocol(protocol);
				if (listener != null) {
					return listener.createOutput();
				}
			} else {
				// A plain path with no colon uses a "file" listener if one is registered, else a
				// local file.
				listener = findProtocol("file");
				if (listener != null) {
					return listener.createOutput();
				}
				return new FileOutput(new File(target));
			}

			if (protocol == null) {
				return new FileOutput(new File(target));
			}
			if (protocol.equals("file")) {
				// Reached only when no "file" listener exists. Example: "file:/tmp/out" leaves
				// "/tmp/out", which has no colon and is used as is; "file:/C:/out" leaves
				// "/C:/out", which has one, so the leading slash is dropped to give "C:/out".
				String path = target.substring("file:".length());
				colon = path.indexOf(':');
				if (colon == -1) {
					return new FileOutput(new File(path));
				} else {
					if (path.startsWith("/")) {
						path = path.substring(1);
					}
					return new FileOutput(new File(path));
				}
			}
			// Any other protocol without a listener fails here; the catch rethrows it unchecked,
			// so callers get an Exception the signature does not declare.
			throw new Exception("Cannot create output from protocol: " + protocol);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public static ArchiveOutput openDecompressOutput(String target, boolean useTempDir, boolean decompress) {
		try {
			int colon;
			String protocol;
			// Unlike openOutput, no listener is consulted: a plain path or a "file:" target
			// becomes a DirectoryExtractor with the same drive-letter handling, and any other
			// prefix throws.
			if ((colon = target.indexOf(':')) == -1) {
				return new DirectoryExtractor(new File(target), useTempDir, decompress);
			}
			if ((protocol = target.substring(0, colon)).equals("file")) {
				String path = target.substring("file:".length());
				colon = path.indexOf(':');
				if (colon == -1) {
					return new DirectoryExtractor(new File(path), useTempDir, decompress);
				} else {
					if (path.startsWith("/")) {
						path = path.substring(1);
					}
					return new DirectoryExtractor(new File(path), useTempDir, decompress);
				}
			}
			throw new Exception("Cannot create decompress output from protocol. Expected file protocol, found: " + protocol);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void enable(final boolean flag) {
		ServerClient.enabled = true;
	}

	public abstract ServerConnection newSession();

	public static int defaultReplyTimeout() {
		return 0;
	}

	public static String lookupProperty(final String name) {
		return getProperty(name);
	}

	public static void setProperty(final String name, final String value) {
		storeProperty(name, value);
	}

	public static long nextId() {
		return generateId();
	}

	/**
	 * Consume and discard all records in a stream.
	 *
	 * @param n unused
	 * @param in the record source stream
	 */
	public static void drainRecords(final int n, final ChunkSource in) throws DimeRecord.ExInvalidDIMEFormat, IOException {
		// Each record is closed as soon as it is fetched; the loop ends when the source reports no
		// more.
		while (in.hasMore()) {
			final Chunk rec = in.next();
			rec.close();
		}
	}

	public static void drain(final ArchiveEntryStream ais) {
		final byte[] buff = new byte[1024];
		try {
			// Reads in 1024-byte pieces until available() reports zero; any error ends the loop
			// quietly.
			while (ais.available() > 0) {
				ais.read(buff);
			}
		} catch (Throwable ignored) {
			return;
		}
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

    public static class ExIO extends TransientIOFailure {
    	public ExIO() {
    		super("Communication error with server");
    	}

    	public ExIO(final String message) {
    		super("Communicaton error with server: " + message);
    	}

    	public ExIO(final Throwable cause) {
    		super(cause);
    	}
    }

    /**
     * Extends Throwable directly, so handlers that catch Exception do not catch it.
     */
    public static class ExAborted extends Throwable {
    	public ExAborted() {
    		super("Request aborted");
    	}

    	public ExAborted(final String message) {
    		super(message);
    	}
    }

    public static class ExOutputMismatch extends Exception {
    	public ExOutputMismatch(final String serviceName, final int returned, final int unused) {
    		super("Service " + serviceName + " returned " + String.valueOf(returned) + " output(s) when expected " + String.valueOf(0));
    	}

    	public ExOutputMismatch(final String serviceName, final int min, final int max, final int supplied) {
    		// Example: min 1, max 3, supplied 0 gives "expects 1 to 3 output(s). 0 output(s)
    		// supplied."; with min and max both 2 the range collapses to "expects 2 output(s)".
    		super("Service " + serviceName + " expects " + (min == max ? String.valueOf(min) : String.valueOf(min) + " to " + String.valueOf(max)) + " output(s). " + String.valueOf(supplied) + " output(s) supplied.");
    	}
    }

    /**
     * Carries the server's error code, reason, detail, any outputs returned with the error and an
     * optional nested error, all exposed through ServerError.
     */
    public static class ExServer extends Exception implements ServerError {
    	private String code;
    	private Collection outputs;
    	private String detail;
    	private String reason;
    	private ExServer nested;

    	public ExServer(final String serviceName, final String code, final Collection outputs, final String reason, final String detail, final ExServer nested) {
    		super(describe(serviceName, code, reason));
    		this.code = code;
    		this.outputs = outputs;
    		this.detail = detail;
    		this.reason = reason;
    		this.nested = nested;
    	}

    	private static String describe(final String serviceName, final String code, final String reason) {
    		// Example: service "svc.a", code "c1", reason "bad id" gives "executing svc.a: [c1]:
    		// bad id"; a null code or reason drops its part, so both null gives "executing svc.a".
    		String message = "executing " + serviceName;
    		if (code != null) {
    			message += ": [" + code + "]";
    		}
    		if (reason != null) {
    			message += ": " + reason;
    		}
    		return message;
    	}

    	public final String getCode() {
    		return this.code;
    	}

    	public final Collection getOutputs() {
    		return this.outputs;
    	}

    	public final String getDetail() {
    		return this.detail;
    	}

    	public final String getReason() {
    		return this.reason;
    	}

    	public final ServerError getNestedError() {
    		return this.nested;
    	}
    }

    public static class ExNotConnected extends Exception {
    	public ExNotConnected() {
    		super("Not connected: there is no session");
    	}
    }

    public static class ExSessionInvalid extends Exception {
    	public ExSessionInvalid() {
    		super("The session is not valid");
    	}
    }

    public static class ExAuthenticationFailure extends Exception {
    	public ExAuthenticationFailure() {
    		super("Authentication failure");
    	}
    }

    public static class ExNotAuthorized extends Exception {
    	public ExNotAuthorized(final String message) {
    		super(message);
    	}
    }

    public static class ExNoLicence extends Exception {
    	public ExNoLicence(final String message) {
    		super(message);
    	}
    }

    /**
     * The request did not get through; the caller may reconnect and send it again.
     */
    public static class ExRetry extends Exception {
    	public ExRetry(final Throwable cause) {
    		super(cause);
    	}
    }

    public static class ExReceiveTimeout extends Exception {
    	public ExReceiveTimeout() {
    		super("Timed out waiting for the reply");
    	}
    }
}
