package app;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards the trust checks of one connection's handshake.
 */
public final class TrustState extends ReentrantLock {
	/**
	 * Called before each new connection. The handshake keeps no state of its own here.
	 */
	public void reset() {
	}
}
