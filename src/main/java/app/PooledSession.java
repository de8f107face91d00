package app;

import arc.mf.client.ServerClient;

import java.io.IOException;
import java.net.SocketException;

/**
 * A server session that is managed by a pool.
 */
public final class PooledSession extends ServerConnection
{	
	// Public Section ///////////////////////////////////////////////

	/** The server session that must be pooled. */
	public ServerConnection delegate;
	
	// Private Section ///////////////////////////////////////////////

	/** The pool that owns this session. */
	private ConnectionPool pool;

	//////////////////////////////////////////////////////////////////////////
	// Construction
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Create a pooled session that deligates all calls to the given
	 * session.
	 * 
	 * @param pool the session pool
	 * @param delegate the session onto which to deligate all calls
	 */
	public PooledSession(ConnectionPool pool, ServerConnection delegate)
	{
		// The base session is built for the pool's client, not from the delegate.
		super(pool.client);
		this.pool = pool;
		this.delegate = delegate;
	}
	
    //////////////////////////////////////////////////////////////////////////
    // ServerConnection Implementation
    //////////////////////////////////////////////////////////////////////////

    /**
     * Calls the underlying receiver.
     */
	@Override
	protected final ChunkSource receiveReply(int timeout) throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException
    {
        // All transport work is done by the delegate.
        return this.delegate.receiveReply(timeout);
    }

    /**
     * Calls the underlying sender.
     */
    @Override
    protected final void sendRequest(ListChunkSource request, ProgressListener pm) throws ServerClient.ExRetry, IOException
    {
    	this.delegate.sendRequest(request, pm);
    }

	@Override
	protected final void onSessionChanged(ServerConnection target, boolean soft)
    {
	    // This session is passed in place of target, so the delegate acts on the pooled wrapper.
	    this.delegate.onSessionChanged(this, soft);
    }

    @Override
    public final void onDuplicated(ServerConnection target) 
    {
    	// This session is passed in place of target, as in onSessionChanged.
    	delegate.onDuplicated(this);
    }
    
    /**
     * Disconnects the underlying session, or returns this session to the pool.
     */
    @Override
    protected final void onKeepAlive(boolean disconnect)
    {
    	// On disconnect the delegate's connection is closed and the session is not returned to the
    	// pool.
    	if (disconnect) {
    		this.delegate.onKeepAlive(true);
    	} 
    	else {
    		// Otherwise the wrapper goes back on the idle stack with its delegate's connection
    		// left open.
    		this.pool.release(this);
    	} // end if
    }
}
