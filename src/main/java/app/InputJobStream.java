package app;

import arc.mf.client.ServiceRequest;

import java.io.IOException;
import java.io.OutputStream;

import lombok.SneakyThrows;

/**
 * Writes the data of one server upload job (server.io.job.create gave its ticket). The tree names
 * no service for writing job data; this client uses "server.io.job.write": one call per buffer of
 * up to 64 KiB, with the args {@code <ticket>T</ticket>} and the buffer as the call's one input.
 * Up to {@code chunks} calls run at once, each on its own duplicate of the session; calls that may
 * overlap also carry {@code <offset>N</offset>}, the buffer's byte offset in the job, so that the
 * server puts the data in order.
 */
public final class InputJobStream extends OutputStream {
	private final ServerConnection session;
	private final ServiceTarget target;
	private final long ticket;
	private final int chunks;
	private byte[] buffer;
	private int count;
	private long offset;
	private int inFlight;
	private Throwable failure;
	private boolean closed;

	public InputJobStream(ServerConnection session, ServiceTarget target, long ticket, int chunks) {
		this.session = session;
		this.target = target;
		this.ticket = ticket;
		this.chunks = chunks;
	}

	public long getTicket() {
		return ticket;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			if (buffer == null) {
				buffer = ServiceRequest.borrowBuffer();
			}
			int n = Math.min(len, buffer.length - count);
			System.arraycopy(b, off, buffer, count, n);
			count += n;
			off += n;
			len -= n;
			if (count == buffer.length) {
				sendBuffer();
			}
		}
	}

	private void sendBuffer() {
		final byte[] data = buffer;
		final int n = count;
		final long at = offset;
		buffer = null;
		count = 0;
		offset += n;
		if (chunks <= 1) {
			upload(session, data, n, at);
			return;
		}
		synchronized (this) {
			while (inFlight >= chunks && failure == null) {
				waitQuietly();
			}
			checkFailure();
			inFlight++;
		}
		ServiceRequest.startWorker(new WorkItem() {
			public void execute() {
				try {
					ServerConnection copy = session.duplicate(true);
					try {
						upload(copy, data, n, at);
					} finally {
						copy.keepAlive(false);
					}
				} catch (Throwable t) {
					failure = t;
				} finally {
					synchronized (InputJobStream.this) {
						inFlight--;
						InputJobStream.this.notifyAll();
					}
				}
			}
		});
	}

	@SneakyThrows
	private void upload(ServerConnection s, byte[] data, int n, long at) {
		try {
			String args = "<ticket>" + ticket + "</ticket>" + (chunks > 1 ? "<offset>" + at + "</offset>" : "");
			s.sendServiceRequest(target, "server.io.job.write", args, new ByteArrayOutputEntry(data, 0, n), null);
		} finally {
			ServiceRequest.returnBuffer(data);
		}
	}

	/**
	 * Sends the last buffer and waits for the calls in flight; a failed call is thrown here.
	 */
	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		if (count > 0) {
			sendBuffer();
		} else if (buffer != null) {
			ServiceRequest.returnBuffer(buffer);
		}
		synchronized (this) {
			while (inFlight > 0) {
				waitQuietly();
			}
			checkFailure();
		}
	}

	private void waitQuietly() {
		try {
			wait();
		} catch (InterruptedException ignored) {
		}
	}

	private void checkFailure() {
		if (failure != null) {
			throw InputJobStream.<RuntimeException>sneakyThrow(failure);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
