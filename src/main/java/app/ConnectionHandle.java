package app;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * One open connection to the server. Its streams are buffered once and the same objects are
 * returned every time, because replies are read with mark and reset.
 */
public final class ConnectionHandle {
	private final Socket socket;
	private final InputStream input;
	private final OutputStream output;

	public ConnectionHandle(Socket socket) throws IOException {
		this.socket = socket;
		this.input = new BufferedInputStream(socket.getInputStream(), 65536);
		this.output = new BufferedOutputStream(socket.getOutputStream(), 65536);
	}

	public InputStream inputStream() {
		return input;
	}

	public OutputStream outputStream() {
		return output;
	}

	public void setTimeout(int millis) throws SocketException {
		socket.setSoTimeout(millis);
	}

	public InetAddress remoteAddress() {
		return socket.getInetAddress();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}
}
