/*
 * Opens socket connections for the network layer, either straight to the server or through an HTTP
 * proxy tunnel. In both cases the socket is passed to open, which wraps it in TLS when secure is
 * set and then makes a ConnectionHandle. Any failure is rethrown as TransportLayer.ExConnect.
 */
package app;

import arc.network.Network;
import arc.network.transport.TransportLayer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The transport layers: plain sockets, with TLS on top when secure.
 */
public final class TransportLayers {

	public static final TransportLayer DEFAULT = new TransportLayer() {
		@Override
		public ConnectionHandle connect(InetAddress address, int port, boolean secure, SSLContext sslContext) {
			try {
				return open(new Socket(address, port), address.getHostAddress(), port, secure, sslContext);
			} catch (Throwable t) {
				throw new TransportLayer.ExConnect(t);
			}
		}

		/**
		 * RemoteServerConnection passes the server's host and port first and the proxy's address
		 * second; the connection is a tunnel (HTTP CONNECT) through that proxy.
		 */
		@Override
		public ConnectionHandle connectVia(String host, int port, InetAddress proxy, int proxyPort, String user, String password,
				boolean secure, SSLContext sslContext) {
			try {
				Socket s = new Socket(proxy, proxyPort);
				// The request line and Host header both name the target server; the blank line
				// that ends the headers is added when the request is written.
				String request = "CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n";
				if (user != null) {
					request += "Proxy-Authorization: " + Network.basicAuth(user, password) + "\r\n";
				}
				OutputStream out = s.getOutputStream();
				out.write((request + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				StringBuffer line = new StringBuffer();
				LineReader.readLineInto(s.getInputStream(), line);
				// Only a 200 status with HTTP/1.x is accepted: "HTTP/1.1 200 Connection
				// established" passes, while "HTTP/1.1 407 ..." closes the socket and fails.
				if (!line.toString().matches("HTTP/1\\.\\d 200.*")) {
					s.close();
					throw new IOException("Proxy refused the connection: " + line);
				}
				// Reads further response lines until readLineInto returns false, clearing the
				// buffer each time, so that what follows on the socket belongs to the tunnel.
				while (LineReader.readLineInto(s.getInputStream(), line.delete(0, line.length()))) {
				}
				return open(s, host, port, secure, sslContext);
			} catch (Throwable t) {
				throw new TransportLayer.ExConnect(t);
			}
		}
	};

	private static ConnectionHandle open(Socket s, String host, int port, boolean secure, SSLContext sslContext) throws IOException {
		if (secure) {
			// The server's host name, not the proxy's, is given to the SSL socket; autoClose true
			// closes the underlying socket along with it.
			SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(s, host, port, true);
			ssl.startHandshake();
			s = ssl;
		}
		return new ConnectionHandle(s);
	}
}
