package app;

/**
 * Connection settings.
 */
public final class ConnectionSettings
{
	/**
	 * By default the connection is disabled and has no credentials, proxy, trust policy or
	 * listener.
	 */
	public boolean enabled = false;
	
	private String username = null;
	
	private String password = null;
	
	/** The duration (hours) for the server session to live. */
	public int sessionTimeoutHours = 24;
    
    public TaskScheduler taskScheduler = null;
	
	public ServiceStatusListener statusListener = null;
    
    private ConnectionListener listener = null;
	
	/** The number of millis between polls of a running call's status. */
	public int statusPollIntervalMs = 1000;
}
