package arc.network.transport;

import app.ConnectionHandle;

import java.net.InetAddress;

import javax.net.ssl.SSLContext;

/**
 * Opens connections, optionally secured with SSL.
 */
public interface TransportLayer
{
	/**
	 * Opens a connection to address and port. When secure is set, SSL is used with the given
	 * context.
	 */
	public ConnectionHandle connect(
			final InetAddress address, final int port, 
			final boolean secure, final SSLContext sslContext);
	
	/**
	 * Connects to host and port through the proxy at proxy and proxyPort, giving the proxy credentials.
	 */
	public ConnectionHandle connectVia(
			final String host, final int port,
			final InetAddress proxy, final int proxyPort,
			final String proxyUsername, final String proxyPassword,
			final boolean secure, final SSLContext sslContext);

	/**
	 * A failed connect; the cause is the failure.
	 */
	public static class ExConnect extends RuntimeException
	{
		public ExConnect(final Throwable cause)
		{
			super(cause);
		}
	}
}
