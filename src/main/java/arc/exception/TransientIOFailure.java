package arc.exception;

import java.io.IOException;

/**
 * An I/O failure that may pass: trying again later can succeed.
 */
public class TransientIOFailure extends IOException {
	public TransientIOFailure(String message) {
		super(message);
	}

	public TransientIOFailure(Throwable cause) {
		super(cause);
	}
}
