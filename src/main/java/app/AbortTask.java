package app;

/**
 * The abort task calls the server to abort.
 */
public final class AbortTask implements Task
{
	// Private Section ///////////////////////////////////////////////////////
	
	// The session that the task can be aborted on.
    private ServerConnection session;

    // The id of the task, to be aborted.
    private long taskId;
    
	// If the task was aborted.
	private boolean aborted;
	
    //////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////

    /**
     * Initialize a new task.
     * 
     * @param session the session managing the task
     * @param id the id of the task to abort
     */
    protected AbortTask(ServerConnection session, long id)
    {
    	this.session = session;
    	this.taskId = id;
    	this.aborted = false;
    }

    //////////////////////////////////////////////////////////////////////////
    // Task Implementation
    //////////////////////////////////////////////////////////////////////////

    public final void execute()
    {
        // The abort goes over a duplicate session, so the session running the task is not used for
        // it.
        ServerConnection copy = this.session.duplicate(true);
        try {
        	StringXmlWriter p = new StringXmlWriter((byte) 0);
            p.writeLongElement("id", taskId);
            p.writeBooleanElement("if-possible", true);
            try {
            	// "if-possible" is always true, and any failure is swallowed, so execute never
            	// throws from this call.
            	copy.sendRequest("system.session.task.abort", p.getResult());
            }
            catch (Throwable t) {
            	// Ignore failures to abort.
            }
        }
        finally {
        	// Runs whether or not the abort call succeeded.
        	copy.keepAlive();
        }
    }
}
