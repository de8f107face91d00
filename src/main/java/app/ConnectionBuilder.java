package app;

import arc.mf.client.TransportType;

public class ConnectionBuilder {

    private static boolean assertionsDisabled;

    private String address;

    private int port;

    private int maxRetries;

    private boolean httpBased;

    private String hostname;

    private boolean secure;

    private boolean verifyCertificates;

    /**
     * Defaults to an HTTP-based, non-secure connection that verifies certificates, with no retries.
     */
    public ConnectionBuilder() {
        this.maxRetries = 0;
        this.httpBased = true;
        this.hostname = null;
        this.secure = false;
        this.verifyCertificates = true;
    }

    public final ConnectionBuilder setAddress(final String address) {
        this.address = address;
        return this;
    }

    public final ConnectionBuilder setPort(final int port) {
        // assertionsDisabled is false only when assertions are enabled for this class, so a
        // zero or negative port is rejected only then.
        if (!ConnectionBuilder.assertionsDisabled && port <= 0) {
            throw new AssertionError("Not a valid port number");
        }
        this.port = port;
        return this;
    }

    public final ConnectionBuilder setTransport(final TransportType transportType) {
        // Both flags come from the transport type.
        this.httpBased = transportType.isHttpBased();
        this.secure = transportType.isSecure();
        return this;
    }

    public final ConnectionBuilder setVerifyCertificates(final boolean verifyCertificates) {
        this.verifyCertificates = verifyCertificates;
        return this;
    }

    public final HostEndpoint build() {
        // An address is required; the port is passed as set, zero if never set.
        if (this.address == null) {
            throw new RuntimeException("One of address or hostname must be specified.");
        }
        return new HostEndpoint(null, this.address, this.port, 0, this.httpBased, null, this.secure, this.verifyCertificates);
    }

    static {
        ConnectionBuilder.assertionsDisabled = !ConnectionBuilder.class.desiredAssertionStatus();
    }
}
