package app;

/**
 * Event that evaluates an accept script with the new channel id,
 * the peer address and the peer port appended to it.
 */
public final class AcceptHandler extends QueuedEvent {

    private Interpreter interp;
    private TclValue script;
    
    /**
     * The appended text is " channelId peerAddress peerPort", separated by spaces.
     */
    public AcceptHandler(Interpreter interp, TclValue script, String sockChannel, String peerChannel, int peerPort) {
        this.interp = interp;
        this.script = StringValues.create(script.toString());
        StringValues.append(this.script, " " + sockChannel + " " + peerChannel + " " + peerPort);
    }
    
    /**
     * Evaluates the accept script for the supported event types.
     */
    public final int handleEvent(int flags) {
        
        // The script runs for flags 0, for any flags with bit 8 set, or for flags -1 and -3. Any
        // other value is printed and 0 is returned.
        if (flags == 0 ||
                (flags & 8) == 8 ||
                ((flags & ~2) == -3))
            try {
                // Script errors are only printed, and the event still returns 1.
                interp.eval(this.script, 131072);
            } catch (Exception e) {
                e.printStackTrace();
            }    
         else {
             
             System.out.println("Event type: " + flags);
             return 0;
         }
         
        return 1;
    }
}
