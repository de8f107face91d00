package arc.mf.client;

import arc.exception.TransientIOFailure;

/**
 * Transient I/O failure talking to the server.
 */
public class ServerClient$ExIO extends TransientIOFailure {
	public ServerClient$ExIO() {
		super("Communication error with server");
	}

	public ServerClient$ExIO(final String message) {
		super("Communicaton error with server: " + message);
	}

	public ServerClient$ExIO(final Throwable cause) {
		super(cause);
	}
}
