package arc.utils;

/**
 * <p>Base class for operations that are asynchronous.
 */
public abstract class AsynchronousOperation implements Runnable {
    
    /**
     * Subclasses supply run(); this constructor keeps no fields.
     */
    public AsynchronousOperation() {
        // Default state is 'waiting'.
        State state = State.WAITING;
    }

    public enum State {
        WAITING
    }
    
}
