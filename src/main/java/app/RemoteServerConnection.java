package app;

import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.network.Network;
import arc.network.transport.TransportLayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLContext;

/**
 * A connection to a remote server that re-establishes the connection
 * when required.
 */
public final class RemoteServerConnection extends ServerConnection 
{
	/** The connection settings. */
	public final RemoteServer server;
	
	/** The low level transport mechanism. */
	private ConnectionHandle transport;
	
	/** Taken from the server settings when the connection is created. */
	private boolean httpBased;
	
	/** A description of the address the connection was made to. */
    private String description;
    
    /** The security level of the connection */
    private int securityMode;
    
    /** The address the connection was made to. */
    private InetAddress address;
    
    /** Must the connection be re-established before the next request? */
    private boolean reconnectPending;
    
    /** The time of the last connect or HTTP request. */
    private long lastConnectTime;
    
    /**
     * Cleared on each reconnect and passed to the SSL context created for that connection.
     */
    private final TrustState trustState = new TrustState();
    
    //////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////

    /**
     * Construct the server connection.
     * 
     * @param server the remote server
     * @throws RemoteServer.ExConnect if the connection cannot be established
     */
    public RemoteServerConnection(RemoteServer server)
    {
    	super(server);
    	this.server = server;
    	reconnectPending = false;
    	lastConnectTime = -1;
        description = null;
        httpBased = RemoteServer.settingsOf(server).httpBased;
    	// Gives 0 when not HTTP-based, 1 when HTTP-based only and 2 when HTTP-based and encrypted.
    	securityMode = (!RemoteServer.settingsOf(server).httpBased) ? 0 : (RemoteServer.settingsOf(server).encrypted) ? 2 : 1;
    	// Connects at once, so a failed connection is thrown from the constructor.
    	tryReconnect();
    }

    //////////////////////////////////////////////////////////////////////////
	// RemoteServer Implementation
    //////////////////////////////////////////////////////////////////////////

    @Override
    protected final synchronized String getAuthSuffix()
    {
    	return description;
    }

    /**
     * Closes the transport whatever the flag says, so the next request reconnects first.
     */
    @Override
    protected final synchronized void onKeepAlive(boolean disconnect)
    {
    	if (transport != null) {
        	transport.close();
        	transport = null;
        	address = null;
        	reconnectPending = true;
    	}
    }
    
    @Override
    protected final void sendRequest(ListChunkSource request, ProgressListener pm) throws ServerClient.ExRetry, IOException
    {
    	// Over HTTP, a request with more than one chunk left that comes over 10000 ms after
    	// the last connect or HTTP send reconnects first. For example, a connect at 0 and a
    	// request at 12000 give 12000 > 10000, so it reconnects.
    	if (!this.reconnectPending && httpBased && request.remaining() > 1) {
    		long timeSinceLastConnect = System.currentTimeMillis() - this.lastConnectTime;
    		if (timeSinceLastConnect > 10000) {
    			this.reconnectPending = true;
    		} // end if
    	} // end if

    	if (this.reconnectPending) {
    		tryReconnect();
    	} // end if
    	
        try  {
            if (this.httpBased) {
            	Network.sendHttp(
            			RemoteServer.settingsOf(server).host, RemoteServer.settingsOf(server).port, this.securityMode,
            			RemoteServer.getAddress(server) != null, 
            			RemoteServer.getUserName(server), RemoteServer.getPassword(server),
            			RemoteServer.getHostKey(server) == null ? RemoteServer.settingsOf(server).token : RemoteServer.getHostKey(server), 
            			this.transport, request, pm);
            	// Updated only after an HTTP send succeeds; plain sends leave the timer alone.
            	this.lastConnectTime = System.currentTimeMillis();
            } 
            else {
            	Network.send(this.transport, request);
            } // end if
        } 
        catch (Network.ExIO e) {
        	// The next request reconnects first, and ExRetry tells the caller to send again.
        	this.reconnectPending = true;
            throw new ServerClient.ExRetry(e);
        } // end try
    }

    @Override
    protected final ChunkSource receiveReply(int timeout) throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException
    {
        // Set to null by onKeepAlive; that case is reported as a retry, not as an I/O error.
        if (this.transport == null) {
            throw new ServerClient.ExRetry(new Exception("Connection closed."));
        } // end if

        // The timeout covers the reads below; a SocketTimeoutException from them becomes
        // ExReceiveTimeout.
        this.transport.setTimeout(timeout);

        try {
            if (!this.httpBased) {
                return Network.receive(this.transport.inputStream());
            } 
            else {
                try {
                    ChunkSource source = Network.receiveHttp(this.transport.inputStream());
                    // A finished HTTP reply means the next request must go over a new
                    // connection.
                    if (source.isDone()) {
                    	this.reconnectPending = true;
                    } // end if
                    return source;
                } 
                catch (Network.ExIO e) {
                	this.reconnectPending = true;
                    throw new ServerClient.ExRetry(e);
                } // end try
            } // end if
        } 
        catch (SocketTimeoutException e) {
            throw new ServerClient.ExReceiveTimeout();
        } // end try
    }

    @Override
    protected final void onSessionChanged(ServerConnection target, boolean soft)
 	{
    	if (!ServerClient.isEnabled()) {
    		return;
    	} // end if
 		// false here and true in onDuplicated is the only difference between the two callbacks.
 		server.loadServices(target, false);
 	}

    @Override
 	public final void onDuplicated(ServerConnection target)
 	{
    	if (!ServerClient.isEnabled()) {
    		return;
    	} // end if
 		server.loadServices(target, true);
	}

// ServerConnection Implementation
 	
    /**
     * Reestablish the connection to the server.
     */
    private void tryReconnect() {
        try {
            // Any open transport is closed first, so every attempt starts with none.
            onKeepAlive(true);
            InetSocketAddress proxyAddress = RemoteServer.getAddress(server);
            trustState.reset();
            SSLContext context = null;
			if (RemoteServer.settingsOf(server).encrypted) {
				context = RemoteServer.createSslContext(!RemoteServer.settingsOf(server).verified, trustState);
			} // end if

            try {
				// With no explicit address, each configured address is tried in turn until one
				// connects.
				if (proxyAddress == null) {
					Throwable error = null;
					int attempts = 0;
					long now = System.currentTimeMillis();
					int count = RemoteServer.settingsOf(server).addressCount();
					for (int i = 0; i < count; i++) {
						try {
							if (RemoteServer.settingsOf(server).hasPingTime(i)) {
								continue;
							} // end if
							// Only addresses tried in this pass are counted; the second pass runs
							// only if some were skipped.
							attempts++;
							InetSocketAddress socketAddress = RemoteServer.settingsOf(server).socketAddress(i);
							this.transport = RemoteServer.getTransportLayer(server).connect(
									socketAddress.getAddress(), socketAddress.getPort(), 
									RemoteServer.settingsOf(server).encrypted, context);
							// On success the error is cleared and that address's ping time is
							// reset.
							error = null;
							RemoteServer.settingsOf(server).resetPing(i);
							break;
						}
						catch (Throwable b) {
							// Only the first failure is kept and stored as lastError, but every
							// failed address gets its ping time set to now.
							if (error == null) {
								error = b;
								RemoteServer.settingsOf(server).lastError = error;
							} // end if
							RemoteServer.settingsOf(server).setPingTime(i, now);
						} // end try
					} // end for
					if (transport == null) {
						if (attempts != count) {
							for (int i = 0; i < count; i++) {
								try {
									// Only addresses for which isOlderThan(i, now) holds are
									// tried; those that failed above had their ping time set to
									// now.
									if (RemoteServer.settingsOf(server).isOlderThan(i, now)) {
										InetSocketAddress socketAddress = 
											RemoteServer.settingsOf(server).socketAddress(i);
										this.transport = RemoteServer.getTransportLayer(server).connect(
												socketAddress.getAddress(), socketAddress.getPort(), 
												RemoteServer.settingsOf(server).encrypted, context);
										error = null;
										RemoteServer.settingsOf(server).resetPing(i);
										break;
									} // end if
								} 
								catch (Throwable b) {
									if (error == null) {
										error = b;
										RemoteServer.settingsOf(server).lastError = error;
									} // end if
									RemoteServer.settingsOf(server).setPingTime(i, now);
								} // end try
							} // end for
						} // end if
						// Without a transport, the stored lastError is thrown, or ExConnect with
						// no cause if none was stored.
						if (transport == null) {
							error = RemoteServer.settingsOf(server).lastError;
						} // end if
	                    if (error != null) {
	                            throw error;
	                    } // end if
	                    if (transport == null) {
	                            throw new RemoteServer.ExConnect(RemoteServer.settingsOf(server), null);
	                    } // end if
					} // end if
				} else {
					// With an explicit address, the connection goes through host and port with the
					// user's credentials.
					transport = RemoteServer.getTransportLayer(server).connectVia(
							RemoteServer.settingsOf(server).host, RemoteServer.settingsOf(server).port, 
							proxyAddress.getAddress(), proxyAddress.getPort(), 
							RemoteServer.getUserName(server), RemoteServer.getPassword(server),
							RemoteServer.settingsOf(server).encrypted, context);
				} // end if
			} catch (TransportLayer.ExConnect e) {
				// Transport connect failures are reported as ExConnect carrying the original
				// cause.
				throw new RemoteServer.ExConnect(RemoteServer.settingsOf(server), e.getCause());
			} // end try
			address = this.transport.remoteAddress();
			// Falls back to the configured host when the remote address is unknown; getAuthSuffix
			// returns this text.
			description = (address == null) ? RemoteServer.settingsOf(server).host : address.toString();
			// Cleared only after a full success, so after a failed reconnect the next request tries
			// again.
			this.reconnectPending = false;
			lastConnectTime = System.currentTimeMillis();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
