package arc.network;

import app.Chunk;
import app.ChunkSource;
import app.ChunkedInputStream;
import app.ConnectionHandle;
import app.DimeReader;
import app.LineReader;
import app.ListChunkSource;
import app.ProgressListener;
import arc.http.Http$ExError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;

/**
 * Writes requests to and reads replies from the server, as DIME messages: straight on the
 * connection, or as the body of an HTTP POST to the registered service path. Over HTTP the request
 * has Content-Type application/dime and is sent chunked (Transfer-Encoding), and the token, when
 * there is one, goes in an "Authorization: Bearer" header. Each record is written in chunks of at
 * most 64 KiB, so attachments of unknown length can be sent.
 */
public final class Network {
	private static final int CHUNK = 65536;

	private static String servicePath;

	public static synchronized void registerServicePath(String path) {
		servicePath = path;
	}

	public static void send(ConnectionHandle transport, ListChunkSource request) throws ExIO {
		if (transport == null) {
			throw new ExIO("Not connected");
		}
		try {
			writeMessage(transport.outputStream(), request, false);
		} catch (IOException e) {
			throw new ExIO(e.getMessage());
		}
	}

	/**
	 * Waits for the first byte of the reply, so that a read timeout shows here.
	 */
	public static ChunkSource receive(InputStream in) throws SocketTimeoutException {
		try {
			in.mark(1);
			in.read();
			in.reset();
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (IOException e) {
			// The reader meets the same failure and reports it.
		}
		return new DimeReader(new DataInputStream(in));
	}

	/**
	 * Sends the request as an HTTP POST (mode 2 is HTTPS). Through a proxy the request line names
	 * the server in full and carries the proxy credentials.
	 */
	public static void sendHttp(String host, int port, int mode, boolean viaProxy, String user, String password, String token,
			ConnectionHandle transport, ListChunkSource request, ProgressListener pm) throws ExIO {
		if (transport == null) {
			throw new ExIO("Not connected");
		}
		String target = viaProxy ? (mode == 2 ? "https://" : "http://") + host + ":" + port + servicePath : servicePath;
		StringBuilder head = new StringBuilder("POST " + target + " HTTP/1.1\r\n");
		head.append("Host: " + host + ":" + port + "\r\n");
		head.append("Content-Type: application/dime\r\nTransfer-Encoding: chunked\r\n");
		if (token != null) {
			head.append("Authorization: Bearer " + token + "\r\n");
		}
		if (viaProxy && user != null) {
			head.append("Proxy-Authorization: " + basicAuth(user, password) + "\r\n");
		}
		try {
			OutputStream out = transport.outputStream();
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			writeMessage(out, request, true);
		} catch (IOException e) {
			throw new ExIO(e.getMessage());
		}
	}

	/**
	 * Reads the HTTP reply head. Anything but 200 is an error; a reply that closes the connection
	 * marks the reader done, so the next request reconnects.
	 */
	public static ChunkSource receiveHttp(InputStream in) throws ExIO, SocketTimeoutException {
		try {
			String status = readLine(in);
			if (status == null) {
				throw new ExIO("Connection closed by the server");
			}
			String[] parts = status.split(" ", 3);
			long length = -1;
			boolean chunked = false;
			boolean close = parts[0].equals("HTTP/1.0");
			for (String h; (h = readLine(in)) != null;) {
				String name = h.substring(0, h.indexOf(':')).trim();
				String value = h.substring(h.indexOf(':') + 1).trim();
				if (name.equalsIgnoreCase("Content-Length")) {
					length = Long.parseLong(value);
				} else if (name.equalsIgnoreCase("Transfer-Encoding")) {
					chunked = value.equalsIgnoreCase("chunked");
				} else if (name.equalsIgnoreCase("Connection")) {
					close = value.equalsIgnoreCase("close");
				}
			}
			int code = Integer.parseInt(parts[1]);
			if (code != 200) {
				String body = length > 0 ? new String(in.readNBytes((int) length), StandardCharsets.UTF_8) : null;
				throw new ExIO(new Http$ExError(code, parts.length > 2 ? parts[2] : "", body).getMessage());
			}
			DimeReader reader = new DimeReader(new DataInputStream(chunked ? new ChunkedInputStream(in) : in));
			// A chunked reply leaves its last-chunk line unread, so it also needs a new connection.
			if (close || chunked) {
				reader.markDone(true);
			}
			return reader;
		} catch (SocketTimeoutException | ExIO e) {
			throw e;
		} catch (IOException | RuntimeException e) {
			throw new ExIO("Bad HTTP reply: " + e);
		}
	}

	public static String basicAuth(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuffer line = new StringBuffer();
		return LineReader.readLineInto(in, line) ? line.toString() : null;
	}

	/**
	 * One record per chunk of the request: MB on the first, ME on the last. Over HTTP each DIME
	 * chunk is sent as one HTTP chunk.
	 */
	private static void writeMessage(OutputStream out, ListChunkSource request, boolean http) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] cur = new byte[CHUNK];
		byte[] next = new byte[CHUNK];
		boolean begin = true;
		for (Iterator i = request.iterator(); i.hasNext();) {
			Chunk chunk = (Chunk) i.next();
			boolean last = !i.hasNext();
			int n = fill(chunk.stream, cur);
			// The first chunk of a record carries its type (4 = none); continuations carry 0.
			int typeT = chunk.contentType == null ? 4 : 1;
			byte[] type = chunk.contentType == null ? new byte[0] : chunk.contentType.getBytes(StandardCharsets.US_ASCII);
			while (true) {
				int m = n < CHUNK ? 0 : fill(chunk.stream, next);
				int flags = (begin ? 0x04 : 0) | (last && m == 0 ? 0x02 : 0) | (m > 0 ? 0x01 : 0);
				int size = 12 + type.length + pad(type.length) + n + pad(n);
				if (http) {
					d.writeBytes(Integer.toHexString(size) + "\r\n");
				}
				d.writeByte(0x08 | flags);
				d.writeByte(typeT << 4);
				d.writeShort(0);
				d.writeShort(0);
				d.writeShort(type.length);
				d.writeInt(n);
				d.write(type);
				d.write(new byte[pad(type.length)]);
				d.write(cur, 0, n);
				d.write(new byte[pad(n)]);
				if (http) {
					d.writeBytes("\r\n");
				}
				begin = false;
				if (m == 0) {
					break;
				}
				byte[] t = cur;
				cur = next;
				next = t;
				n = m;
				typeT = 0;
				type = new byte[0];
			}
		}
		if (http) {
			d.writeBytes("0\r\n\r\n");
		}
		d.flush();
	}

	private static int fill(InputStream in, byte[] buf) throws IOException {
		int n = 0;
		for (int r; n < buf.length && (r = in.read(buf, n, buf.length - n)) != -1;) {
			n += r;
		}
		return n;
	}

	private static int pad(int n) {
		return (4 - n % 4) % 4;
	}

	public static class ExIO extends IOException {
		public ExIO(String message) {
			super(message);
		}
	}
}
