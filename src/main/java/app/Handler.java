package app;

/**
 * Client interface notified with a name, a string and a value.
 *
 */
public interface Handler {
    /**
     * Handles the given name, old value and new value.
     */
    public void handle(String name, String oldval, TclValue newval);
}
