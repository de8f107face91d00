/*
 * Lists the three transports, each with a display name, a numeric code, and whether it runs over
 * HTTP and is secure; only HTTPS is both.
 */
package arc.mf.client;

public enum TransportType {
	HTTP("http", 1, true, false),
	HTTPS("https", 2, true, true),
	TCPIP("tcp/ip", 3, false, false);

	private final String protocolName;
	private final int code;
	private final boolean httpBased;
	private final boolean secure;

	private TransportType(final String protocolName, final int code, final boolean httpBased, final boolean secure) {
		this.protocolName = protocolName;
		this.code = code;
		this.httpBased = httpBased;
		this.secure = secure;
	}

	public final int getCode() {
		return this.code;
	}

	public final boolean isHttpBased() {
		return this.httpBased;
	}

	public final boolean isSecure() {
		return this.secure;
	}

	@Override
	public final String toString() {
		// Gives the protocol name, for example "tcp/ip", rather than the constant's name.
		return this.protocolName;
	}
}
