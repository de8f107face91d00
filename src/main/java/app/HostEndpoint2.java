package app;

import arc.ExceptionWrapper;
import arc.network.HostAddress;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public final class HostEndpoint2 {

    public final InetSocketAddress address;

    public final String label;

    public final String description;

    /**
     * Resolves the host at construction, so an unknown host fails here with the wrapped
     * UnknownHostException.
     */
    public HostEndpoint2(final String host, final int port, final String label, final String description) {
        this.address = resolve(host, port);
        this.label = label;
        this.description = description;
    }

    private static InetSocketAddress resolve(final String host, final int port) {
        try {
            return new InetSocketAddress(HostAddress.resolve(host), port);
        } catch (UnknownHostException ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }
}
