package arc.mf.client;

/**
 * Extends Throwable directly, so catch (Exception) does not catch it.
 */
public class ServerClient$ExAborted extends Throwable {
	public ServerClient$ExAborted() {
		super("Request aborted");
	}

	public ServerClient$ExAborted(final String message) {
		super(message);
	}
}
