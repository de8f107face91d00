/*
 * Builds and sends one "service.execute" request on a duplicate of the caller's session. Small
 * requests go straight through callService; when chunking applies, each input is first uploaded as
 * a server-side job created by "server.io.job.create", and the tickets returned are listed in the
 * request's parameters. Sending, or close, releases the session and nulls it, so each object
 * serves one request. Class-wide stacks keep network worker threads and 64 KiB buffers for reuse.
 */
package arc.mf.client;

import app.ServerConnection;
import app.ArchiveEntryStream;
import app.ArchiveOutput;
import app.ConnectionListener;
import app.ConnectionSettings;
import app.InputJobStream;
import app.NetworkWorker;
import app.OutputEntry;
import app.ProgressListener;
import app.ServiceTarget;
import app.StreamCopier;
import app.StringXmlWriter;
import app.TransferTask;
import app.WorkItem;
import app.XmlElement;
import app.XmlEmitter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Stack;

public final class ServiceRequest {
	private ServerConnection session;
	private ServiceTarget target;
	private String serviceName;
	private String extraArgs;
	private InputJobStream[] inputs;
	private ConnectionSettings background;
	private int inputCount;
	private int maxChunks;
	/**
	 * Copied into maxChunks when each request is built, so changing it affects later requests
	 * only.
	 */
	private static int defaultChunks = 2;
	/**
	 * A released worker is pushed here and handed to the next startWorker instead of a new thread
	 * being started.
	 */
	private static Stack workerPool = new Stack();
	private static Stack bufferPool = new Stack();

	public ServiceRequest(final ServerConnection session, final String serviceName, final String extraArgs, final int unused) {
		this(session, null, serviceName, extraArgs, 1);
	}

	private ServiceRequest(final ServerConnection session, final ServiceTarget target, final String serviceName, final String extraArgs, final int maxInputs) {
		this(session, null, serviceName, extraArgs, maxInputs, null);
	}

	public ServiceRequest(final ServerConnection original, final ServiceTarget target, final String serviceName, final String extraArgs, final int maxInputs, final ConnectionSettings background) {
		// The request keeps only the duplicate; close and executeRequest release this copy, not
		// the session passed in.
		this.session = original.duplicate(true);

		this.target = target;
		this.serviceName = serviceName;
		this.extraArgs = extraArgs;
		this.background = background;
		// maxInputs sets how many streams createStream may open before it throws.
		this.inputs = (maxInputs == 0) ? null : new InputJobStream[maxInputs];
		this.inputCount = 0;
		this.maxChunks = defaultChunks;
	}

	public final void close() {
		if (this.session != null) {
			// With the session null, a later executeRequest throws "Request has already been
			// executed".
			this.session.keepAlive(false);
		}
		this.session = null;
	}

	private boolean isBackground() {
		if (this.background == null) {
			return false;
		}
		return this.background.enabled;
	}

	public static int getDefaultChunks() {
		return ServiceRequest.defaultChunks;
	}

	public static void setDefaultChunks(final int defaultChunks) {
		ServiceRequest.defaultChunks = defaultChunks;
	}

	public final void setMaxChunks(final int maxChunks) {
		this.maxChunks = maxChunks;
	}

	public static void runSync(final ServerConnection session, final int maxChunks, final ConnectionListener trace) {
		final TransferTask worker = new TransferTask(session, maxChunks, null);
		worker.run();
	}

	public final synchronized OutputStream createStream(final String type, final String ext, final String store, final long sizeEstimate) {
		try {
			// The capacity check comes first, so a full array fails before any job is created on
			// the server.
			if (this.inputCount == this.inputs.length) {
				throw new Exception("Too many inputs: expected at most: " + this.inputs.length);
			}

			final StringXmlWriter params = new StringXmlWriter((byte) 0);
			if (type != null) {
				params.writeTextElement("type", null, type);
			}
			if (ext != null) {
				params.writeTextElement("ext", null, ext);
			}
			if (store != null) {
				params.writeTextElement("store", null, store);
			}

			final XmlElement response = this.session.sendRequest("server.io.job.create", params.getResult());
			final long ticket = response.selectLong("ticket");
			long chunkCount;
			// About one chunk per 64 KiB of estimated size, at least 1 and at most maxChunks.
			// Example: 200000 bytes gives 3, capped to 2 with the default; 1000 bytes gives 0,
			// raised to 1.
			if ((chunkCount = sizeEstimate / 65536L) == 0L) {
				chunkCount = 1L;
			}
			if (chunkCount > this.maxChunks) {
				chunkCount = this.maxChunks;
			}

			// The slot is filled before inputCount moves on, and that same stream is returned for
			// the caller to write into.
			this.inputs[this.inputCount] = new InputJobStream(this.session, this.target, ticket, (int) chunkCount);
			return this.inputs[this.inputCount++];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final XmlElement send() throws IOException {
		return this.execute(null, null);
	}

	public final XmlElement execute(final List inputs, final ArchiveOutput outputs) throws IOException {
		if (!this.isBackground()) {
			// With at most one chunk allowed, the request goes straight through whatever the input
			// sizes.
			if (this.maxChunks <= 1) {
				return this.session.callService(this.target, this.serviceName, this.extraArgs, inputs, outputs, this.background);
			}
			boolean shouldChunk = this.inputCount > 0;
			if (!shouldChunk) {
				if (inputs != null && !inputs.isEmpty()) {
					for (int i = 0; i < inputs.size(); ++i) {
						final OutputEntry entry = (OutputEntry) inputs.get(i);
						// 131072 bytes is two 64 KiB chunks; one input that large switches to
						// chunked upload, as do streams already opened with createStream.
						if (entry.stream.streamSize() >= 131072L) {
							shouldChunk = true;
							break;
						}
					}
				}
				if (!shouldChunk) {
					return this.session.callService(this.target, this.serviceName, this.extraArgs, inputs, outputs, this.background);
				}
			}
		}
		// Background requests always take this path, even with no inputs.
		return this.executeChunked(inputs, outputs);
	}

	private XmlElement executeChunked(final List inputs, final ArchiveOutput outputs) throws IOException {
		// Each new input becomes a job stream via createStream, which needs a free slot, so the
		// array is grown before the loop.
		final int newInputs = (inputs == null) ? 0 : inputs.size();
		if (newInputs > 0) {
			try {
				if (this.inputCount == 0) {
					// Sized exactly to the streams that exist plus the new ones.
					this.inputs = new InputJobStream[newInputs];
				} else {
					final InputJobStream[] tmp = new InputJobStream[this.inputCount + newInputs];
					System.arraycopy(this.inputs, 0, tmp, 0, this.inputCount);
					this.inputs = tmp;
				}
				for (int i = 0; i < inputs.size(); ++i) {
					final OutputEntry entry = (OutputEntry) inputs.get(i);
					final ArchiveEntryStream in = entry.stream;
					try {
						final ProgressListener progress;
						if ((progress = this.session.traceSink) != null) {
							progress.onProgress(1, in.streamSize());
						}
						try {
							final String type = entry.name;
							String extension;
							// The extension is the text after the label's last dot, else the
							// stream's own name. Example: "report.pdf" gives "pdf"; "notes." or
							// "notes" falls back to streamName().
							if (entry.label == null) {
								extension = entry.stream.streamName();
							} else {
								final int lastDot;
								if ((lastDot = entry.label.lastIndexOf('.')) == -1) {
									extension = entry.stream.streamName();
								} else {
									if ((extension = entry.label.substring(lastDot + 1)).length() == 0) {
										extension = entry.stream.streamName();
									}
								}
							}
							final String store = entry.comment;
							// The input's size is the estimate that sets its chunk count.
							final OutputStream out = this.createStream(type, extension, store, in.streamSize());
							try {
								StreamCopier.copy(in, out);
							} finally {
								out.close();
							}
						} finally {
							if (progress != null) {
								progress.onFinish();
							}
						}
					} finally {
						in.close();
					}
				}
			} finally {
				// Every entry is closed, even when a copy failed partway.
				for (int i = 0; i < inputs.size(); ++i) {
					final OutputEntry entry = (OutputEntry) inputs.get(i);
					entry.close();
				}
			}
		}

		return this.executeRequest(outputs);
	}

	private XmlElement executeRequest(final ArchiveOutput outputs) {
		try {
			if (this.session == null) {
				throw new Exception("Request has already been executed");
			}

			XmlElement reply;
			try {
				final StringXmlWriter params = new StringXmlWriter((byte) 0);
				this.writeParams(params, outputs);
				ArchiveOutput replyOut = outputs;
				// Background requests get no reply output, and their reply is returned without
				// narrowing.
				if (this.isBackground()) {
					replyOut = null;
				}
				reply = this.session.sendRequestWithAttachment("service.execute", params.getResult(), null, replyOut);
				if (this.isBackground()) {
					return reply;
				}
				// Foreground replies are narrowed to the reply/response element.
				reply = reply.resolvePath("reply/response", false);
			} finally {
				// Runs on success and on failure, so a request can be sent only once.
				this.session.keepAlive(false);
				this.session = null;
			}
			return reply;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private void writeParams(final XmlEmitter params, final ArchiveOutput outputs) {
		final String nOuts = (outputs == null) ? "0" : String.valueOf(outputs.getCapacity());
		final String[] serviceAttrs = { "name", this.serviceName, "outputs", nOuts };
		params.startElement("service", serviceAttrs);
		if (this.extraArgs != null) {
			params.writeRawText(this.extraArgs);
		}
		params.endElement();
		// Only the slots filled by createStream are read; a request may allow more inputs.
		if (this.inputs != null) {
			for (int i = 0; i < this.inputCount; ++i) {
				(this.inputs[i]).close();
				// Each job stream is closed before its ticket is written into the parameters.
				params.writeLongElement("input-ticket", (this.inputs[i]).getTicket());
			}
		}
		if (this.isBackground()) {
			// retain takes the background settings' session timeout in hours; the reply element
			// asks for "last".
			final String[] flagAttrs = { "retain", String.valueOf(this.background.sessionTimeoutHours), "key", null };
			params.writeFlagElement("background", flagAttrs, true);
			params.writeTextElement("reply", null, "last");
		}
	}

	private static synchronized NetworkWorker acquireWorker() {
		if (workerPool.isEmpty()) {
			// A new worker gets its own thread named "Network I/O", started at once; otherwise a
			// pooled worker is reused.
			final NetworkWorker worker = new NetworkWorker();
			(new Thread(worker, "Network I/O")).start();
			return worker;
		}
		return (NetworkWorker) workerPool.pop();
	}

	private static synchronized void releaseWorker(final NetworkWorker worker) {
		workerPool.push(worker);
	}

	private static synchronized byte[] acquireBuffer() {
		if (bufferPool.isEmpty()) {
			// Buffers are 64 KiB; one given back through returnBuffer is handed out again, so
			// callers must stop using it once returned.
			return new byte[65536];
		}
		return (byte[]) bufferPool.pop();
	}

	private static synchronized void releaseBuffer(final byte[] buffer) {
		bufferPool.push(buffer);
	}

	public static byte[] borrowBuffer() {
		return acquireBuffer();
	}

	public static void returnBuffer(final byte[] buffer) {
		releaseBuffer(buffer);
	}

	public static NetworkWorker startWorker(final WorkItem unit) {
		final NetworkWorker worker = acquireWorker();
		worker.assign(unit);
		return worker;
	}

	public static void stopWorker(final NetworkWorker worker) {
		releaseWorker(worker);
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
