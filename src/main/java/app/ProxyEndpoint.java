/*
 * Holds a proxy's resolved socket address and its user name and password, all final and set once
 * in the constructor.
 */
package app;

import arc.ExceptionWrapper;
import arc.network.HostAddress;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public final class ProxyEndpoint {

    public final InetSocketAddress address;

    public final String userName;

    public final String password;

    /**
     * Resolves the host at construction, so an unknown host fails here with the wrapped
     * UnknownHostException.
     */
    public ProxyEndpoint(final String host, final int port, final String userName, final String password) {
        this.address = resolve(host, port);
        this.userName = userName;
        this.password = password;
    }

    private static InetSocketAddress resolve(final String host, final int port) {
        try {
            return new InetSocketAddress(HostAddress.resolve(host), port);
        } catch (UnknownHostException ex) {
            // The checked UnknownHostException is thrown as whatever ExceptionWrapper.wrap
            // returns, so the constructor declares no checked exception.
            throw ExceptionWrapper.wrap(ex);
        }
    }
}
