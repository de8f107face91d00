/*
 * Manages one client session with the server: it builds XML service requests, sends them with
 * attachment chunks through the abstract sendRequest and receiveReply transport methods, and
 * routes the reply's output chunks to the caller. A call goes from sendRequest,
 * sendRequestWithAttachment, sendServiceRequest or invoke into callService, then sendService for
 * the transport round trip with up to two attempts, then parseReply, and back to callService to
 * check and deliver outputs. doLogon sets sessionId and credentials under sessionLock, and
 * callService refuses every service except system.logon until a session id exists. When a reply
 * does not arrive in time, a ping on a duplicated session decides whether the request counts as
 * lost.
 */
package app;

import arc.mf.client.ServerClient;
import arc.xml.XmlDoc;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;


/**
 * Subclasses supply the transport through sendRequest and receiveReply, and may override the
 * onSessionChanged, onKeepAlive and getAuthSuffix hooks, which do nothing here.
 */
public abstract class ServerConnection implements SessionEvents {

	/**
	 * Supplies new connections for duplicate and the host name written into the system.logon
	 * request.
	 */
	private ServerClient client;

	// the session-id of the connection.
	private String sessionId;
	// the session timeout (how long does it live for without activity).
	// in millis. -1 when unknown.
	private int sessionTimeout = -1;
	// the last time of activity on the connection.
	private long lastActivityTime = -1;

	/**
	 * Null until the first addListener call, so every loop over it first checks for null.
	 */
	private List listeners = null;

	/**
	 * One builder reused for every request envelope; sendService resets it first and runs only
	 * inside the synchronized callService, so calls never interleave in it.
	 */
	private StringXmlWriter requestBuilder;

	/**
	 * Lets duplicate take a consistent snapshot of the id and credentials without holding the
	 * connection's own monitor.
	 */
	private Object sessionLock; // guards sessionId and credentials

	public Credentials credentials;

	/**
	 * Selects the packet mode of the request chunk in sendService: 2 when set, otherwise 1.
	 */
	private boolean multiPacket;

	/**
	 * When set, gets a progress call for each output attachment and wraps its stream; duplicate
	 * copies it to the new connection.
	 */
	public ProgressListener traceSink;

    /**
     * Set while tryReconnect runs, so a nested call on this same connection returns false instead
     * of duplicating again.
     */
    private boolean inRetry = false;

    /**
     * Passed to receiveReply on every wait, so a change applies to the next wait, including one
     * inside a call already running.
     */
    private int replyTimeout;

	// CONSTRUCTION
	public ServerConnection(ServerClient client) {
		requestBuilder = new StringXmlWriter((byte) 0);
		sessionLock = new Object();
        replyTimeout = ServerClient.defaultReplyTimeout();

		this.client = client;
		// With no session id, callService rejects every service except system.logon until a logon
		// or resumeSession supplies one.
		this.sessionId = null;
		this.traceSink = null;
	}

	/**
	 * The reply timeout in milliseconds (the socket read timeout); 0 waits for ever.
	 */
	public final void setReplyTimeout(int millis) {
		replyTimeout = millis;
	}

    /**
     * Forwards to the onKeepAlive hook as a soft keep-alive; this class does nothing in the hook.
     */
    public final void keepAlive() {
        onKeepAlive(true);
    }

    public final void keepAlive(boolean soft) {
        onKeepAlive(soft);
    }

	// CONNECTION
	public final synchronized void addListener(MessageListener listener) {
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.add(listener);
	}

	public final synchronized void setMultiPacket(boolean multiPacket) {
		this.multiPacket = multiPacket;
	}

	private synchronized boolean isMultiPacket() {
		return multiPacket;
	}


	// CONNECTION SESSION CONTROL

	public final synchronized String logonUser(String domain, String user,
			String password) {
		// With no session id given, doLogon sends system.logon using these credentials.
		return doLogon(null, new Credentials(domain, user, password));
	}

	public final synchronized String logon(Credentials creds) {
		return doLogon(null, creds);
	}

	public final synchronized void resumeSession(String id) {
		// Adopts the id without contacting the server and sets credentials to null, so a later
		// duplicate copies null credentials.
		doLogon(id, null);
	}

	public final ServerConnection duplicate(boolean toQueue) {
		try {
			String id;
			Credentials creds;
			// The id and a copy of the credentials are read under the same lock, so the pair
			// cannot be split by a logon running on another thread.
			synchronized (sessionLock) {
				if (sessionId == null)
					throw new ServerClient.ExNotConnected();
				id = sessionId;
				creds = credentials == null ? null : new Credentials(credentials);
			}

			// doLogon with a non-null id only adopts that id, so the new connection shares this
			// session without a system.logon round trip.
			ServerConnection newConnection = client.getSession();
			try {
				newConnection.doLogon(id, creds);
			} catch (Throwable t) {
				// The new connection is passed to its own keep-alive hook before the failure is
				// rethrown, as tryReconnect does after its ping.
				newConnection.keepAlive();
				throw t;
			}

			newConnection.traceSink = this.traceSink;

			return newConnection;
		} catch (Throwable t) {
			// Rethrows checked exceptions unchanged without declaring them.
			throw sneakyThrow(t);
		}
	}

	/**
	 * doLogon appends a non-null value to the session cache key, so the same user with different
	 * suffixes caches separate sessions.
	 */
	protected String getAuthSuffix() {
		return null;
	}

	// SEND REQUEST

	public final XmlElement sendRequest(String service, String args) {
		// Every convenience overload ends in callService; this one passes a null target,
		// attachment, output constraint and settings.
		return sendRequestWithAttachment(service, args, null, null);
	}

	public final XmlElement sendRequestWithAttachment(String service, String args,
			OutputEntry attachment, ArchiveOutput outputsConstraint)
	{
		return sendServiceRequest (null, service, args, attachment, outputsConstraint);
	}

	public final XmlElement sendServiceRequest (
			ServiceTarget st,
			String service,
			String args,
			OutputEntry attachment,
			ArchiveOutput outputsConstraint)
	{
		return invoke(
			st, service, args, attachment,
			outputsConstraint, null);
	}


	public final XmlElement invoke (
			ServiceTarget st,
			String service,
			String args,
			OutputEntry attachment,
			ArchiveOutput outputsConstraint,
			ConnectionSettings settings)
	{
		// A null attachment gives a null list, so sendService writes no attachment descriptors and
		// adds no data chunks.
		List atts = null;
		if (attachment != null) {
			atts = new Vector(1);
			atts.add(attachment);
		}
		return callService(st, service, args, atts, outputsConstraint, settings);
	}


	/**
	 * doLogon calls this after every session change, with soft true when an existing id was passed
	 * in.
	 */
	protected void onSessionChanged (
			ServerConnection fromConnection,
			boolean soft) {}


	public void onDuplicated (ServerConnection newConnection) {}

	/**
	 * @param settings
	 *           may be null
	 */
    public final synchronized XmlElement callService(
            ServiceTarget st,
            String service,
            String args,
            List attachments,
            ArchiveOutput outputsConstraint,
            ConnectionSettings settings) {
		try {

		// Only system.logon may run without a session, since doLogon itself calls through here.
		if ((this.sessionId == null) && !service.equals("system.logon")) {
			throw new ServerClient.ExNotConnected();
		}

		// Taken from the pool for this call and returned in the finally block below.
		StringXmlWriter sb = WriterPool.acquire();

		try {


			{
				// check if the call is too close to the server timeout.
				int ptimeout = this.sessionTimeout;
				// Example: a 600000 ms timeout gives 540000, so a call 570000 ms after the last
				// activity pings first; a 30000 ms timeout goes negative and clamps to 1000 ms.
				if (ptimeout != -1) {
					// one minute before timout is the point to intervene.
					ptimeout -= (60 * 1000);
					if (ptimeout < 0)
						ptimeout = 1 * 1000;
					long ctime = System.currentTimeMillis();
					if ((lastActivityTime == -1)
							|| ((ctime - lastActivityTime) < ptimeout)) {
						lastActivityTime = ctime;
					} else {
						// The time is set before the nested ping, so the ping's own pass through
						// here sees fresh activity and does not ping again.
						lastActivityTime = ctime;

						sendRequestWithAttachment("server.ping", null, null,
								null);
					}
				}
			}


			// args is placed as raw inner XML of an args element, and the whole result then goes
			// through writeEscapedText when sendService builds the service element.
			sb.startElement("args", null);
			sb.writeRawText(args);
			sb.endElement();

			// The expected output range comes from the constraint's entry count and capacity; both
			// are 0 without a constraint and are sent as data-out-min and data-out-max.
			int dataOutMin = outputsConstraint == null ? 0 : outputsConstraint
					.getEntryCount();
			int dataOutMax = outputsConstraint == null ? 0 : outputsConstraint
					.getCapacity();

			if (ServerClient.isEnabled()) {
				if (attachments != null) {
					attachments.size();
				}
				sb.getResult();
			}


			CallParams result;
			{
				// With null settings there is no abort scheduler and no status listener, and the
				// poll interval is 0.
				result = sendService(st, service, sb.getResult(), attachments,
						dataOutMin, dataOutMax,
						null,
						settings == null ? null
								: settings.taskScheduler, settings == null ? null
										: settings.statusListener, settings == null ? 0
												: settings.statusPollIntervalMs);
			}

            try {
				// read the data.
				int expectedOut;
                // Integer.MAX_VALUE means the transport does not know the chunk count, so the
                // number of attachment nodes in the reply is used; three nodes give an expectedOut
                // of 3.
                if ((expectedOut = result.reply.remaining()) == Integer.MAX_VALUE) {
					expectedOut = result.outputs == null ? 0
							: result.outputs.size();
				}

				// Without a constraint any output is a mismatch; the records are drained first so
				// the unread data is consumed before the exception leaves.
				if (outputsConstraint == null) {
                    if (expectedOut > 0) {
                        ServerClient.drainRecords(expectedOut, result.reply);
                        throw new ServerClient.ExOutputMismatch(service,
								expectedOut, 0);
					}
				} else {
					// Example: min 1 and max 2 with 3 outputs drains the records and throws
					// ExOutputMismatch naming all three numbers.
					if ((expectedOut < dataOutMin)
							|| (expectedOut > dataOutMax)) {
                        ServerClient
                                .drainRecords(expectedOut, result.reply);
						throw new ServerClient.ExOutputMismatch(service,
								dataOutMin, dataOutMax, expectedOut);
					}

                    if (expectedOut > 0)
                    {
                        // Attachment nodes are matched to chunks by position and are only read
                        // when a chunk carries no length of its own.
                        Iterator outputIterator = result.outputs == null ? null
                                : result.outputs.iterator();

                        // process the returned parts in order.
                        while (result.reply.hasMore()) {
                            Chunk cv = result.reply.next();
                            try {
                                ArchiveEntryStream hs = cv.stream;

                                // no data size on stream...read it from xml.
                                if (hs.remaining() == -1) {
                                    // A stream of unknown length takes its size from the matching
                                    // attachment node's size element and is limited to that many
                                    // bytes.
                                    if (outputIterator == null) {
										throw new Exception(
												"Protocol error: cannot determine length of attachment (packet) and there is no attachment information.");
									}
									if (!outputIterator.hasNext()) {
										throw new Exception(
												"Protocol error: result missing any/enough attachment descriptor nodes.");
									}
									XmlElement attx = (XmlElement) outputIterator
											.next();
									long size = attx.selectLong("size");
									hs = new SeekableInputStream(cv.stream, size);
									hs.setContentType(cv.contentType);
								}

								boolean trace = false;
								try {
									if (this.traceSink != null) {
										// The sink is told the part's length before the stream is
										// wrapped for tracing.
										traceSink.onProgress(2, hs.remaining());
									}
									// Set only after onProgress returns, so onFinish runs on
									// failure only when onProgress had already been called.
									trace = true;
									if (this.traceSink != null) {
										hs = new TracingDataSource(traceSink,
												hs, false);
									}

									// drop the stream if the consumer did not take it.
									if (!outputsConstraint.writeTo(hs, cv.contentType)) {
										cv.stream = null;
									}
								} catch (Throwable t) {
									// Unread bytes of this part are drained before the error
									// propagates.
									ServerClient.drain(hs);
									if (trace && (this.traceSink != null)) {
										this.traceSink.onFinish();
									}
									throw t;
								}
							} catch (Throwable t) {
								// drain the remaining records on failure.
                                ServerClient.drainRecords(expectedOut, result.reply);
								throw t;
							} finally {
								// Runs for every chunk, whether it was consumed, dropped or
								// failed.
								cv.close();
							}
						}
					}
				}
			} catch (Throwable t) {
                // release data streams on failure.
                try {
                    // Releases chunks not yet read; a failure here is ignored so the original
                    // error is the one thrown.
                    result.reply.closeRemaining();
                } catch (Throwable ignored) {
                }
                throw t;
            }

			return result.result;

		} catch (ServerClient.ExServer ee) {
			// Known server error codes, compared without case, become typed client exceptions; any
			// other code is rethrown as the original ExServer.
			if (ee.getCode().equalsIgnoreCase(
					"arc.mf.server.Session$ExSessionInvalid")) {
				throw new ServerClient.ExSessionInvalid();
			}

			if (ee.getCode().equalsIgnoreCase(
					"arc.mf.authentication.Authentication$ExFailure")) {
				throw new ServerClient.ExAuthenticationFailure();
			}

			if (ee.getCode().equalsIgnoreCase(
					"arc.mf.server.Actor$ExNotAuthorized")) {
				throw new ServerClient.ExNotAuthorized(ee.getReason());
			}

			if (ee.getCode().equalsIgnoreCase(
					"arc.mf.licence.Licence$ExNoLicence")) {
				throw new ServerClient.ExNoLicence(ee.getMessage());
			}

			if (ee.getCode().equalsIgnoreCase("arc.utils.Task$ExAborted")) {
				throw new ServerClient.ExAborted(ee.getMessage());
			}

			throw ee;
		} finally {
			WriterPool.release(sb);
		}

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}


	// KEEPALIVE

	public final XmlElement ping(long size) throws IOException {
		OutputEntry payload = null;

		// A size of zero or less sends a plain ping with no data attachment.
		if (size > 0) {
			payload = new OutputEntry("data", new LongDataSource(
					size), null);
		}
		// A ping runs through callService like any other service, so it also refreshes the
		// activity time used by the timeout check.
		return sendRequestWithAttachment("server.ping", null, payload,
				null);
	}

	protected void onKeepAlive (boolean soft) {
	}


	/**
	 * With no session id this sends system.logon, and creds must be non-null. With a session id it
	 * adopts that id without contacting the server; with neither, it forgets the session.
	 */
	private synchronized String doLogon(String sessionId, Credentials creds) {
		// True when the caller supplied an id; passed on to onSessionChanged.
		boolean restored = sessionId != null;
		try {
			if (sessionId == null && creds != null) {
				// check for a cached session.
				String key = null;
				if (ServerClient.isInitialized()) {
					// The key is the domain followed by the user, plus any auth suffix; a cached
					// id found under it is sent as sid so the server can reuse that session.
					key = creds.domain + creds.user;
					if (getAuthSuffix() != null) {
						key += getAuthSuffix();
					}
					sessionId = ServerClient.lookupProperty(key);
				}

				StringXmlWriter ar = WriterPool.acquire();
				try {
					// A default handler, if set, writes its elements before the host and
					// credential elements.
					if (ServerClient.getDefaultHandler() != null) {
                        ServerClient.getDefaultHandler().handle(ar);
                    }

					ar.writeTextElement("host", null, client.getName());
					ar.writeTextElement("domain", null, creds.domain);
					ar.writeTextElement("user", null, creds.user);
					ar.writeTextElement("password", null, creds.password);
					if (sessionId != null)
						ar.writeTextElement("sid", null, sessionId);

					// read the reply.
					XmlElement xd = sendRequestWithAttachment("system.logon", ar
							.getResult(), null, null);

					// The session id, the session/@id attribute and the timeout are read under the
					// lock; the timeout is in seconds with a default of 600, so 600 becomes 600000
					// ms. Any failure reading them becomes a protocol-error exception.
					synchronized (sessionLock) {
						try {
							this.sessionId = xd.selectText("session");
							xd.selectLong("session/@id");
							this.sessionTimeout = xd.selectInt("session/@timeout", 10 * 60) * 1000;
							this.credentials = creds;
						} catch (Throwable t) {
							throw new Exception(
									"Protocol error: The server is not sending the right type of reply XML: Error: "
											+ t.getMessage());
						}
					}
					// A fresh logon counts as activity, so the next call does not ping at once.
					this.lastActivityTime = System.currentTimeMillis();

					// remember the session for these credentials.
					if (key != null) {
						// The id is stored under the same key, so a later logon with the same
						// credentials sends it as sid.
						ServerClient.setProperty(key, this.sessionId);
					}
				} finally {
					WriterPool.release(ar);
				}
			} else {
				// Adopts the given id, or forgets the session when it is null, without contacting
				// the server; the session timeout keeps its old value.
				synchronized (sessionLock) {
					this.sessionId = sessionId;
					this.credentials = creds;
				}
			}
			onSessionChanged(this, restored);
			return this.sessionId;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private CallParams sendService(
			ServiceTarget st,
			String service,
			String args,
			List attachments,
			int dataOutMin,
			int dataOutMax,
			ConnectionListener listener,
			TaskScheduler taskScheduler,
			ServiceStatusListener statusListener,
			int statusPollIntervalMs
			) throws Throwable {

		// generation and sequence number of this request.
		int sgen = ServerClient.getCount();
		long seq = ServerClient.nextId();
		AbortTask abortTask = taskScheduler == null ? null
				: new AbortTask(this, seq);
		// The abort task is scheduled before sending, and the scheduler is flushed in the outer
		// finally block.
		if (abortTask != null)
			taskScheduler.schedule(abortTask);

		// create the status monitor.
		TaskStatusMonitor taskMonitor = statusListener == null ? null
				: new TaskStatusMonitor(this, sgen, seq, statusPollIntervalMs,
				statusListener);

        try {

            // Clears the previous request before the new envelope is written.
            this.requestBuilder.reset();
            {
                StringXmlWriter ar = this.requestBuilder;
                ar.startElement("request", null);

                // build the service node (mode 1 is a plain call)
                if ((st != null) && (st.mode != 1)
                        && (st.targetName != null)) {
                    ar
                            .startElement(
                                    "service",
                                    new String[] {
											"target",
											st.targetName,
											"name",
											service,
											"session",
											sessionId,
											"seq",
											String
											.valueOf(seq),
											"data-out-min",
											String
											.valueOf(dataOutMin),
											"data-out-max",
											String
											.valueOf(dataOutMax) });
                } else if ((st != null) && (st.mode != 1)) {
					String targetMode;
					if (st.mode == 2) {
						targetMode = "distributed-first";
					} else {
						targetMode = "distributed-all";
					}

                    ar
                            .startElement(
                                    "service",
                                    new String[] {
											"emode",
											targetMode,
											"name",
											service,
											"session",
											sessionId,
											"seq",
											String
											.valueOf(seq),
											"data-out-min",
											String
											.valueOf(dataOutMin),
											"data-out-max",
											String
											.valueOf(dataOutMax) });
                } else {
                    ar
                            .startElement(
                                    "service",
                                    new String[] {
											"name",
											service,
											"session",
											sessionId,
											"sgen",
											String
											.valueOf(sgen),
											"seq",
											String
											.valueOf(seq),
											"data-out-min",
											String
											.valueOf(dataOutMin),
											"data-out-max",
											String
											.valueOf(dataOutMax) });
                }

                ar.writeEscapedText(args, false);

                // write any attachments parts.
                if (attachments != null) {
                    int acount = attachments.size();
                    for (int i = 0; i < acount; i++) {
						OutputEntry oe = (OutputEntry) attachments.get(i);
						// A descriptor needs the stream's remaining length, so an attachment
						// without a stream stops the request before anything is sent.
						if (oe.stream == null) {
							throw new Exception(
									"Input closed before send/resend to server - try again.");
						}

						ar.startElement("attachment", null);
						ar.writeLongElement("size", oe.stream.remaining());
						if (oe.label != null) {
							ar.writeTextElement("source", null, oe.label);
						}
						ar.endElement();
					}
				}

                ar.endElement();
            }

            String request = this.requestBuilder.getResult();
            if (this.listeners != null) {
                for (Iterator i = this.listeners.iterator(); i
						.hasNext();) {
					i.next();
				}
			}

            // retry in some cases.
            CallParams result = null;

			// make the request (with retry).
			try {
				// At most two attempts; an ExRetry whose attachments can be replayed continues the
				// loop, and any other outcome leaves it after the first attempt.
				for (int tries = 2; tries > 0; tries--) {
					try {
						// send it.
						ListChunkSource cu = new ListChunkSource();
						// packet mode: 2 when multi-packet is enabled, else 1.
						int mode = isMultiPacket() ? 2 : 1;
						cu.addChunk(new Chunk(
								1,
								"text/xml",
								new StringInputStream(
										request,
										"UTF-8"),
								mode));

						// add any attachment data.
						if (attachments != null) {
							int acount = attachments.size();
							for (int i = 0; i < acount; i++) {
								OutputEntry oe = (OutputEntry) attachments.get(i);
								cu
								.addChunk(new Chunk(
										1,
										oe.name,
										oe.stream,
										1));
								oe.stream.remaining();
							}
						}
						cu.holds++;

						// A send failure other than ExRetry is kept while the reply is still read;
						// it is raised afterwards in place of any receive result or error.
						Throwable sendError = null;
						try {
							// start the monitor.
							if (taskMonitor != null)
								taskMonitor.start();

							// make the request.
							sendRequest(cu, traceSink);
						} catch (ServerClient.ExRetry r) {
							throw r;
						} catch (Throwable t) {
							// still read the reply; the send error is raised after it.
							sendError = t;
						}

						try {
							result = new CallParams();

							// read the reply, waiting while the server does not answer.
							for (boolean okay = true; okay;) {
								okay = false;
								try {
									result.reply = receiveReply(replyTimeout); // can throw
									// {@link
									// arc.mf.client.ServerClient.ExRetry}
								} catch (ServerClient.ExReceiveTimeout crt) {
									// if the server answers a ping on another
									// session the request is treated as lost,
									// else keep waiting.
									if (tryReconnect())
										throw new ServerClient.ExIO(crt);
									okay = true;
								}
							}
						} catch (ServerClient.ExRetry r) {
							// A saved send error takes precedence over the receive-side ExRetry or
							// failure.
							if (sendError == null)
								throw r;
							throw sendError;
						} catch (Throwable t) {
							if (sendError == null)
								throw t;
							throw sendError;
						}
						if (sendError != null)
							throw sendError;
					} catch (ServerClient.ExRetry r) {
						// reset the input sources for the retry.
						if (attachments != null) {
							// Each attachment is rewound; if its remaining length no longer equals
							// its size it cannot be replayed, and the ExRetry is rethrown.
							for (int i = 0; i < attachments
									.size(); i++) {
								OutputEntry entry = (OutputEntry) attachments
										.get(i);
								entry.rewind();
								if ((entry.stream != null)
										&& (entry.stream
										.remaining() != entry.size)) {
									throw r;
								}
							}
						}
						// A second ExRetry ends the loop with no reply, so parseReply raises ExIO.
						continue;
					}
					break;
				}
			} finally {
				// close the streams.
                if (attachments != null) {
                    // Every attachment is closed once the attempts are over, whether or not the
                    // request succeeded.
                    for (int i = 0; i < attachments.size(); i++) {
						((OutputEntry) attachments.get(i)).close();
					}
				}
			}

            return this.parseReply(service, result);
		}

        finally {
            // On every exit the scheduler is flushed and the status monitor stopped, including
            // when the request fails.
            if (taskScheduler != null) {
                taskScheduler.flush();
            }

            if (taskMonitor != null) {
                taskMonitor.stop();
            }
        }
    }

	/**
	 * @param service
	 *            for error messages
	 * @param result
	 *            full read result
	 * @return the result filled with the reply's result and attachment nodes
	 */
	private CallParams parseReply(String service, CallParams result) throws Throwable {
		// fill out the result
		if ((result == null) || (result.reply == null)) {
			// A null result or reply means every attempt ended without a reply source.
			throw new ServerClient.ExIO(
					"Request failed to return any data. The server may have a problem and/or the connection may have been closed unexpectedly.");
		}

        try {
            // for the reply.
            XmlDoc xdx = new XmlDoc();
            // The first chunk must be the XML reply, either plain text/xml or application/x-gzip;
            // any other type is a protocol error.
            Chunk cv = result.reply.next();
            if (cv == null) {
                throw new ServerClient.ExIO(
                        "Request failed to return any data. The server may have a problem and/or the connection may have been closed unexpectedly.");
            }
            try {

                if (cv.contentType.equalsIgnoreCase("text/xml")) {
					xdx.parseReader(new InputStreamReader(
							cv.stream, "UTF-8"));
				} else {
					if (cv.contentType
							.equalsIgnoreCase("application/x-gzip")) {
						xdx.parseReader(new InputStreamReader(
								new GZIPInputStream(cv.stream),
								"UTF-8"));
					} else {
						throw new Exception(
								"Protocol error: expected XML reply packet to be first packet of type text/xml or application/x-gzip. Found "
										+ cv.contentType);
					}
				}

            } finally {
                cv.close();
            }

            if (listeners != null) {
				for (Iterator i = listeners
						.iterator(); i.hasNext();) {
					i.next();
					xdx.toString();
				}
			}

            XmlElement message = xdx.getDocument();
            // The document must be a response element holding a reply child; a reply of type error
            // becomes an ExServer built from its error details.
            if (!message.name.equalsIgnoreCase("response")) {
                throw new Exception(
                        "Protocol error: expected 'response' node in response, found "
                                + message.qualifiedName);
            }

            XmlElement mr = message.resolvePath("reply", false);
            if ((mr == null) || (!mr.name.equalsIgnoreCase("reply"))) {
                throw new Exception(
                        "Protocol error: expected 'reply' node in message response, found "
                                + (mr == null ? "<none>" : mr.qualifiedName));
            }

            String replyType = mr.getAttribute("type").getValue();
            if (replyType.equals("error")) {
				throw parseServerException(service, mr);
			}

            // continue to process the output results below.
            result.result = mr.resolvePath("result", false);
            result.outputs = mr.selectNodes("attachment");
            if (result.result == null) {
                throw new Exception(
                        "Protocol error: reply is missing result node");
            }

            return result;
        } catch (Throwable t) {
            // Any failure after the reply source exists releases its unread chunks before
            // rethrowing.
            result.reply.closeRemaining();
            throw t;
        }
	}

	/**
	 * May throw ExRetry to ask sendService to rewind the attachments and resend the whole request.
	 */
	protected abstract void sendRequest(ListChunkSource cu, ProgressListener traceSink)
            throws ServerClient.ExRetry, IOException;

    /**
     * Waits up to replyTimeout for the reply; an ExReceiveTimeout makes sendService check the
     * server with tryReconnect.
     */
    protected abstract ChunkSource receiveReply(int replyTimeout) throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException;

	/**
	 *
	 * @return true if a duplicate of this session could ping the server,
	 *         false otherwise or when already checking.
	 */
	private boolean tryReconnect() {
		if (inRetry)
			return false;
		try {
			inRetry = true;
			// The duplicate adopts this session id without a logon, and a plain ping on it shows
			// whether the server still answers; the duplicate is handed to its keep-alive hook in
			// every case.
			ServerConnection p = this.duplicate(true);
			try {
				p.ping(0);
				return true;
			} catch (Throwable t) {
				return false;
			} finally {
				p.keepAlive();
			}
		} finally
		{
			inRetry = false;
		}
	}

	private static ServerClient.ExServer parseServerException(String originatingService,
			XmlElement xn) {
		// Nested cause elements are parsed first, so a reply with two nested causes yields three
		// chained ExServer objects, innermost at the end of the chain.
		ServerClient.ExServer cause = null;

		XmlElement mx = xn.resolvePath("cause", false);
		if (mx != null) {
			cause = parseServerException(originatingService, mx);
		}

		return new ServerClient.ExServer(originatingService, xn
				.selectText("error"), xn.selectValues("sclass"), xn
				.selectText("message"), xn.selectText("stack"), cause);
	}

	private ServerConnection() {}


	// rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable leaves unchanged; the
		// return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}


}
