package app;

/**
 * Runs a session's queued transfers on the calling thread (ServiceRequest.runSync). Uploads are
 * sent by InputJobStream as they are written, so no transfer is ever queued and run has nothing to
 * do.
 */
public final class TransferTask implements Runnable {
	private final ServerConnection session;
	private final int maxChunks;
	private final ConnectionListener listener;

	public TransferTask(ServerConnection session, int maxChunks, ConnectionListener listener) {
		this.session = session;
		this.maxChunks = maxChunks;
		this.listener = listener;
	}

	@Override
	public void run() {
	}
}
