package app;

/**
 * Sets a boolean flag upon invocation.
 *
 */
public final class FlagCallback implements Callback {
    /**
     * The flag that gets flipped upon invocation.
     */
    public boolean called = false;
    /**
     * Sets the boolean flag and takes no further action.
     */
    public final void call(Interpreter interp, String ns, String name, int argc) {
        // The arguments are ignored. The flag is set to true here and never reset.
        called = true;
    }

}
