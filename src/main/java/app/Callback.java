package app;

import tcl.lang.TclException;

/**
 * Callback invoked with an interpreter.
 */
public interface Callback {
    /** 
     * Invokes the callback.
     * 
     * @param interp     current interpreter.
     * @param ns         the first name argument.
     * @param name       the second name argument.
     * @param argc       the integer argument.
     * @exception TclException If TCL error occurs.
     */
	void call(Interpreter interp, String ns, String name, int argc) throws TclException;;
}
