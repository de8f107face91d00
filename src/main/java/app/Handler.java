package app;

import tcl.lang.TclObject;

/**
 * Client interface notified with a name, a string and a value.
 *
 */
public interface Handler {
    /**
     * Called before a variable is set: its name, its array index (or null) and its value before
     * the set (null if it did not exist).
     */
    public void handle(String name, String index, TclObject value);
}
