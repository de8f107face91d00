package arc.mf.client;

import app.HostEndpoint;
import arc.exception.TransientIOFailure;

/**
 * Transient I/O failure for connecting. Only the cause is kept.
 */
public class RemoteServer$ExConnect extends TransientIOFailure {
	public RemoteServer$ExConnect(final HostEndpoint endpoint, final Throwable cause) {
		super(cause);
	}
}
