/*
 * Holds one remote server's connection settings: its endpoint, a socket address and credentials
 * (set directly or taken from a proxy endpoint), a transport layer and a cache of service
 * descriptions. Sessions it creates are RemoteServerConnection objects bound to this instance,
 * reached directly or through the base class's pool once connect has run. Static accessors pass
 * the private fields to other classes, and createSslContext builds an SSL context from the shared
 * certificate stores. The first instance made also registers a network service path, once.
 */
package arc.mf.client;

import app.ServerConnection;
import app.CertificateStore;
import app.CertificateStores;
import app.GuardedTrustRepository;
import app.HostEndpoint;
import app.ProxyEndpoint;
import app.TrustState;
import app.RemoteServerConnection;
import app.ServiceDescription;
import app.SslContextBuilder;
import app.TransportLayers;
import app.TrustAllRepository;
import app.CertificateRepository;
import app.XmlElement;
import arc.network.HostAddress;
import arc.network.Network;
import arc.network.transport.TransportLayer;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import arc.exception.TransientIOFailure;

public final class RemoteServer extends ServerClient {
    /**
     * Class-wide flag read and set only inside the synchronized initNetwork, so the path is
     * registered once however many servers are built.
     */
    private static boolean initialized = false;

    private final HostEndpoint settings;
    private InetSocketAddress address;
    private String userName;
    private String password;
    private boolean servicesLoaded;
    /**
     * Created by the first loadServices call and keyed by service name; getServices throws while
     * it is still null.
     */
    private Map services;
    private TransportLayer transportLayer = TransportLayers.DEFAULT;

    public RemoteServer(HostEndpoint settings) {
        super(settings.host, false);

        this.settings = settings;
        this.address = null;
        this.userName = null;
        this.password = null;
        this.servicesLoaded = false;
        this.services = null;

        // Runs after every field is set; only the first construction does any work.
        initNetwork();
    }

    public final void connect() {
        // The base class creates the connection pool on the first call only; from then on
        // getSession takes sessions from that pool.
        super.connect(true);
    }

    /**
     * A null endpoint clears only the address; credentials set earlier stay. Otherwise the
     * endpoint's user name and password are set as well.
     */
    public final void setProxy(ProxyEndpoint endpoint) {
        if (endpoint == null) {
            this.address = null;
            return;
        }
        final InetSocketAddress address = endpoint.address;
        // InetSocketAddress.getHostName may do a reverse name lookup; it happens here, before the
        // address is stored.
        address.getHostName();
        this.address = address;
        this.setCredentials(endpoint.userName, endpoint.password);
    }

    public final void setAddress(String hostName, int port) throws UnknownHostException {
        // If resolution throws UnknownHostException, the assignment is skipped and the previous
        // address stays.
        this.address = new InetSocketAddress(HostAddress.resolve(hostName), port);
    }

    public final void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public final HostEndpoint getSettings() {
        return this.settings;
    }

    @Override
    public final ServerConnection newSession() {
        // Each call builds a new session for this server; the base class calls this when no pool
        // exists yet.
        return new RemoteServerConnection(this);
    }

    public final Collection getServices() {
        if (this.services == null) {
            // The map exists only after loadServices has run at least once. The helper's return
            // type lets this line use throw, while the exception itself is raised unchecked inside
            // it.
            throw sneakyThrow(new Exception("Programming error: to use the RemoteServer.services method, call RemoteServer.setCheckPreconditions(true) before connecting."));
        }
        // This is the map's own values view, so a later forced reload changes what the returned
        // collection shows.
        return this.services.values();
    }

    /**
     * Loads only on the first call unless force is set, which adds a reload element to the
     * request. The map is cleared before the request, so a failed request leaves it empty with
     * servicesLoaded false, and the next call tries again. If two services share a name, the later
     * one wins.
     */
    public final synchronized void loadServices(ServerConnection session, boolean force) {
        if (force || !this.servicesLoaded) {
            if (this.services == null) {
                this.services = new HashMap();
            }
            this.services.clear();
            this.servicesLoaded = false;
            String args = null;
            if (force) {
                args = "<reload>true</reload>";
            }
            XmlElement data = session.sendRequestWithAttachment("system.service.describe", args, null, null);
            for (XmlElement entry : (List<XmlElement>) data.selectNodes("service")) {
                ServiceDescription service = new ServiceDescription(entry);
                this.services.put(service.name, service);
            }
            this.servicesLoaded = true;
        }
    }

    private static synchronized void initNetwork() {
        if (initialized) {
            return;
        }

        Network.registerServicePath("/__mflux_svc__/");

        initialized = true;
    }

    public static HostEndpoint settingsOf(RemoteServer server) {
        return server.settings;
    }

    public static InetSocketAddress getAddress(RemoteServer server) {
        return server.address;
    }

    public static String getHostName(RemoteServer server) {
        return null;
    }

    public static String getHostKey(RemoteServer server) {
        return null;
    }

    public static String getUserName(RemoteServer server) {
        return server.userName;
    }

    public static String getPassword(RemoteServer server) {
        return server.password;
    }

    public static SSLContext createSslContext(final boolean trustAll, final TrustState lock) {
        final CertificateStore keyStore = CertificateStores.getCertificateStore();
        CertificateRepository trustRepo = CertificateStores.getTrustRepository();

        if (trustAll) {
            // With both options set the result is GuardedTrustRepository(TrustAllRepository(base),
            // lock), so the guard sits outermost.
            trustRepo = new TrustAllRepository(trustRepo);
        }
        if (lock != null) {
            trustRepo = new GuardedTrustRepository(trustRepo, lock);
        }

        return new SslContextBuilder(keyStore, trustRepo).build();
    }

    public static TransportLayer getTransportLayer(RemoteServer server) {
        return server.transportLayer;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked or not, leaves here
        // without a throws clause at the call site.
        throw (T) thrown;
    }

    public static class ExConnect extends TransientIOFailure {
    	public ExConnect(final HostEndpoint endpoint, final Throwable cause) {
    		super(cause);
    	}
    }
}
