package app;

import arc.mf.client.TransportType;

public class ConnectionBuilder {

    private static boolean validatePorts;

    private String address;

    private int port;

    private int maxRetries;

    private boolean connectionMode;

    private String hostname;

    private boolean sharedTransport;

    private boolean autoConnect;

    /**
     * Defaults to an HTTP-based, non-secure connection with auto-connect on and no retries.
     */
    public ConnectionBuilder() {
        this.maxRetries = 0;
        this.connectionMode = true;
        this.hostname = null;
        this.sharedTransport = false;
        this.autoConnect = true;
    }

    public final ConnectionBuilder setAddress(final String address) {
        this.address = address;
        return this;
    }

    public final ConnectionBuilder setPort(final int port) {
        // validatePorts is false only when assertions are enabled for this class, so a zero or
        // negative port is rejected only then.
        if (!ConnectionBuilder.validatePorts && port <= 0) {
            throw new AssertionError("Not a valid port number");
        }
        this.port = port;
        return this;
    }

    public final ConnectionBuilder setTransport(final TransportType transportType) {
        // Both flags come from the transport type: HTTP-based sets the connection mode, secure
        // sets sharedTransport.
        this.connectionMode = transportType.isHttpBased();
        this.sharedTransport = transportType.isSecure();
        return this;
    }

    public final ConnectionBuilder setAutoConnect(final boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    }

    public final HostEndpoint build() {
        // An address is required; the port is passed as set, zero if never set.
        if (this.address == null) {
            throw new RuntimeException("One of address or hostname must be specified.");
        }
        return new HostEndpoint(null, this.address, this.port, 0, this.connectionMode, null, this.sharedTransport, this.autoConnect);
    }

    static {
        ConnectionBuilder.validatePorts = !ConnectionBuilder.class.desiredAssertionStatus();
    }
}
