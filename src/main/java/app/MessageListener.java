package app;

/**
 * Listener for the messages of a session (ServerConnection.addListener).
 */
public interface MessageListener {
}
