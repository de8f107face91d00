package app;

import arc.mf.client.ServerClient;

import java.util.Stack;

/**
 * A pool of persistent sessions.
 */
public final class ConnectionPool
{
	/** The client instance. */
	ServerClient client;
	
    /** The list of idle session. */
    private Stack idleSessions;

	//////////////////////////////////////////////////////////////////////////
    // Construction
	//////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a pool of sessions for the given client.
     * 
     * @param client the client whose sessions need to be pooled
     */
    public ConnectionPool(ServerClient client)
    {
    	this.client = client;
		this.idleSessions = new Stack();
	}
	
    /** 
     * Gets a server session. If there are any sessions waiting in the idle
     * list then a session is returned from there, otherwise a new session
     * is created.
     *
     * @return a server session
     */
    public synchronized ServerConnection acquire()
    {
        // New sessions are wrapped so that keepAlive without disconnect hands them back to this
        // pool.
        if (this.idleSessions.isEmpty()) {
            return new PooledSession(this, this.client.newSession());
        }
        // Last in, first out: the most recently released session is reused first.
        return (ServerConnection) this.idleSessions.pop();
    }

    /**
     * Put a server session object back into the list of idle sessions.
     *
     * @param server  the session being returned
     */
    synchronized void release(ServerConnection server)
    {
        // There is no limit on idle sessions and no check for a session released twice.
        idleSessions.push(server);
    }
}
