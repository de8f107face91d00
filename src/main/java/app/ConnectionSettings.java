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
	
	public RetryCounter retryCounter = null;
    
    private ConnectionListener listener = null;
	
	/** The number of millis to wait before retrying a connection. */
	public int retryIntervalMs = 1000;
}
