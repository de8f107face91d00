/*
 * Drives the client's connection layer against a StandInServer started once for the class, with
 * user.home moved into a temporary directory so that the files the client writes land there. Each
 * test builds its own RemoteServer through remote(). Most tests also get a logged-on session
 * through logon() and then check one area: logon and the service catalogue, HTTPS trust,
 * attachments in and out, error replies, idle pings, pooling and reconnection, chunked uploads,
 * per-call settings, DIME record reading, progress events or HTTP request parsing. All tests share
 * the server's recorded calls and stored content.
 */
package app;

import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.mf.client.ServiceRequest;
import arc.mf.client.ServiceStatus;
import arc.mf.client.TransportType;
import arc.archive.ArchiveRegistry;
import arc.http.HttpRequest;
import arc.network.secure.CertificateUtil;
import arc.xml.XmlDoc;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stub.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** The connection to the server and its protocol, against the stand-in server on 127.0.0.1. */
class ServerConnectionTest {
	/**
	 * Shared by every test; created in start() and stopped in stop().
	 */
	static StandInServer server;
	static int tcp, http;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// Set before anything reads the home directory, so the trust repository and configuration
		// files written later go into the temporary directory.
		System.setProperty("user.home", dir.toString());
		// The zip format registered here is what callWithInputsAndOutputs relies on to unpack
		// in.zip into a directory.
		ArchiveRegistry.register(new ZipArchiveFormat()); // as start-up does (aterm.registerArchives)
		server = new StandInServer();
		server.addUser("system", "manager", "secret");
		// Port 0 lets the server choose; the returned numbers are the ports clients must dial.
		tcp = server.startTcp(0);
		http = server.startHttp(0);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static RemoteServer remote(TransportType transport, int port) {
		// Each call makes a new RemoteServer, so tests that call it don't share its sessions.
		return new RemoteServer(new ConnectionBuilder().setAddress("127.0.0.1").setPort(port).setTransport(transport).build());
	}

	static ServerConnection logon(TransportType transport, int port) {
		// Logs on with the one user added in start(); a refused logon throws and fails the calling
		// test.
		ServerConnection c = remote(transport, port).getSession();
		c.logonUser("system", "manager", "secret");
		return c;
	}

	@Test
	void logonAndServiceCatalogue() {
		RemoteServer rs = remote(TransportType.TCPIP, tcp);
		ServerConnection c = rs.getSession();
		// A wrong password throws, and the same session still takes the correct logon on the next
		// line.
		assertThrows(ServerClient.ExAuthenticationFailure.class, () -> c.logonUser("system", "manager", "wrong"));
		assertNotNull(c.logonUser("system", "manager", "secret"));
		// false asks for an ordinary load of the catalogue, not a forced reload.
		rs.loadServices(c, false);
		ServiceDescription ping = (ServiceDescription) rs.getServices().stream()
				.filter(d -> ((ServiceDescription) d).name.equals("server.ping")).findFirst().get();
		assertTrue(ping.description.startsWith("Returns the number of bytes"));
		// inMax is 1 for server.ping.
		assertEquals(1, ping.inMax);
		// A service element with no description gives null, not an empty string.
		assertNull(new ServiceDescription(new XmlDoc().parseString("<service name=\"x\"/>")).description);

		// A forced reload that fails leaves the next load to fetch the catalogue again.
		String id = c.logonUser("system", "manager", "secret");
		// Points the session at an id the server doesn't know, so the forced reload's request is
		// refused.
		c.resumeSession("no-such-session");
		assertThrows(ServerClient.ExSessionInvalid.class, () -> rs.loadServices(c, true));
		c.resumeSession(id);
		rs.loadServices(c, false);
		// The non-forced load above only fills the catalogue if it fetched again after the failed
		// reload.
		assertFalse(rs.getServices().isEmpty());
	}

	@Test
	void httpLogonAndCall() throws Exception {
		// ping(10) asks for 10 bytes, and the reply's size element echoes 10.
		assertEquals(10, logon(TransportType.HTTP, http).ping(10).selectLong("size"));
	}

	/** A key store holding one self-signed key for CN, made with keytool as a user makes it. */
	static File keystore(Path dir, String cn) throws Exception {
		File keystore = dir.resolve("server.p12").toFile();
		// Runs the JDK's own keytool from java.home; the store and key password "secret" must
		// match what startHttps is given, and the CN must match the address the client dials.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
				"-keyalg", "RSA", "-dname", "CN=" + cn, "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// An exit status of 0 means keytool wrote the store.
		assertEquals(0, p.waitFor());
		return keystore;
	}

	@Test
	void httpsTrustedThroughTheTrustRepository() throws Exception {
		int https = server.startHttps(0, keystore(dir, "127.0.0.1"), "secret");

		// Server certificates are verified by default: the stand-in's is not trusted yet.
		assertThrows(RemoteServer.ExConnect.class, () -> remote(TransportType.HTTPS, https).getSession());

		// As trust-server does: fetch the identity's certificate over another transport, then trust it.
		XmlElement pem = logon(TransportType.TCPIP, tcp).sendRequest("server.certificate.identity.get", "<id>server</id>");
		// The certificate text from the reply is parsed and added; the next line shows the
		// repository was written to a certs file.
		CertificateStores.getTrustRepository().addCertificates(CertificateUtil.parseCertificates(pem.selectText("certificate")), true);
		assertTrue(new ConfigLocator().fileIn("certs").isFile());

		// Same port as the refused attempt, now accepted because its certificate is in the trust
		// repository.
		assertEquals(100, logon(TransportType.HTTPS, https).ping(100).selectLong("size"));
	}

	@Test
	void callWithInputsAndOutputs() throws Exception {
		ServerConnection c = logon(TransportType.TCPIP, tcp);
		// An input from a URL (a file), and one from a shell variable's text.
		Path zip = dir.resolve("in.zip");
		// Writes a one-entry zip, a/b.txt holding "inside", which comes back unpacked at the end.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			z.putNextEntry(new ZipEntry("a/b.txt"));
			z.write("inside".getBytes());
		}
		// A file: URI from Path.toUri is opened as the input stream.
		c.sendRequestWithAttachment("asset.create", "<name>in.zip</name>", ServerClient.openInput(zip.toUri().toString()), null);
		c.sendRequestWithAttachment("asset.create", "<name>var</name>", new ByteArrayOutputEntry("text/plain", "from a variable"), null);
		// Offset 2 and length 3 of "0123456" select "234", which the server stores as the content
		// of /part.
		c.sendRequestWithAttachment("asset.create", "<name>part</name>", new ByteArrayOutputEntry("0123456".getBytes(), 2, 3), null);
		assertEquals("234", new String(server.content("/part")));

		// Outputs: to a file, and decompressed into a directory.
		File out = dir.resolve("out.txt").toFile();
		// The reply XML is returned while the asset content is written to out.txt.
		XmlElement asset = c.sendRequestWithAttachment("asset.get", "<id>path=/var</id>", null, ServerClient.openOutput(out.getPath()));
		assertEquals("text/plain", asset.selectText("asset/content/type"));
		assertEquals("from a variable", Files.readString(out.toPath()));
		File extracted = Files.createDirectories(dir.resolve("extracted")).toFile();
		// The content of /in.zip is unpacked into extracted, keeping the a/b.txt path of its
		// entry.
		c.sendRequestWithAttachment("asset.content.get", "<id>path=/in.zip</id>", null,
				ServerClient.openDecompressOutput(extracted.getPath(), true, false));
		assertEquals("inside", Files.readString(extracted.toPath().resolve("a/b.txt")));
	}

	@Test
	void errorRepliesBecomeClientExceptions() {
		ServerConnection c = logon(TransportType.TCPIP, tcp);
		ServerClient.ExServer e = assertThrows(ServerClient.ExServer.class,
				() -> c.sendRequest("asset.namespace.create", "<namespace>/no/such</namespace>"));
		// The code is the server exception's class name, and the message joins the service name,
		// the code and the reason.
		assertEquals("stub.StandInServer$ExNotFound", e.getCode());
		assertEquals("executing asset.namespace.create: [stub.StandInServer$ExNotFound]: cannot create the namespace /no/such", e.getMessage());
		// The nested error holds the underlying cause, the missing parent namespace.
		assertEquals("there is no namespace /no", e.getNestedError().getReason());

		// A session that resumes an unknown id without logging on gets ExSessionInvalid on its
		// first call.
		ServerConnection stale = remote(TransportType.TCPIP, tcp).getSession();
		stale.resumeSession("no-such-session");
		assertThrows(ServerClient.ExSessionInvalid.class, () -> stale.ping(0));
	}

	@Test
	void pingKeepAliveDuplicatesPoolAndReconnect() throws Exception {
		RemoteServer rs = remote(TransportType.TCPIP, tcp);
		rs.connect();
		ServerConnection c = rs.getSession();
		// With a 61 s timeout the client's idle threshold is 61 − 60 = 1 s, so the 1100 ms sleep
		// below passes it.
		server.sessionTimeout = 61; // the client pings when idle for the timeout less 60 s
		String id;
		try {
			id = c.logonUser("system", "manager", "secret");
		} finally {
			// Restored in finally so later logons get the longer timeout even if this logon
			// throws.
			server.sessionTimeout = 600;
		}
		assertEquals(100000, c.ping(100000).selectLong("size"));

		// Runs three pings inside the session; the total element sums their sizes to 3000.
		XmlElement pings = (XmlElement) new SessionBoundAction(c).execute(new PingOperation(3000, 3));
		assertEquals("3000", pings.selectText("total"));
		assertEquals(3, pings.selectNodes("ping").size());

		// Clearing first leaves only the calls made after the idle period.
		server.calls.clear();
		Thread.sleep(1100);
		c.sendRequest("asset.namespace.list", "<namespace>/</namespace>");
		// The client sent its own server.ping ahead of the request because it had been idle for
		// more than 1 s.
		assertEquals(List.of("server.ping", "asset.namespace.list"), server.calls);

		// A duplicate shares the session id without a logon; released, it goes back to the pool.
		ServerConnection copy = c.duplicate(true);
		assertInstanceOf(PooledSession.class, copy);
		copy.ping(0);
		copy.keepAlive(false);
		// getSession hands back the very object that was released, instead of a new session.
		assertSame(copy, rs.getSession());
		// Neither the duplicate nor its reuse caused a logon.
		assertFalse(server.calls.contains("system.logon"));

		// keepAlive() closes the socket; the next call reconnects and resends.
		c.keepAlive();
		// The ping goes out over a new connection.
		assertEquals(5, c.ping(5).selectLong("size"));
		// The session id is unchanged after the reconnect: a logon on a duplicate returns the same
		// id.
		assertEquals(id, c.duplicate(true).logonUser("system", "manager", "secret"));
	}

	@Test
	void chunkedUploadThroughJobs() throws Exception {
		byte[] data = new byte[200000];
		for (int i = 0; i < data.length; i++) {
			// Example: i = 10 gives 310 + 1 = 311, stored as 55, so the bytes don't form a short
			// repeating run and a misplaced piece fails assertArrayEquals.
			data[i] = (byte) (i * 31 + i / 7);
		}
		ServerConnection c = logon(TransportType.HTTP, http);
		// 0 streams are allowed up front; execute supplies the content from its list instead.
		ServiceRequest r = new ServiceRequest(c, null, "asset.create", "<name>big</name>", 0, null);
		r.execute(List.of(new ByteArrayOutputEntry(data, 0, data.length)), null);
		assertArrayEquals(data, server.content("/big"));

		// Fewer streams created than the request allows.
		r = new ServiceRequest(c, null, "asset.create", "<name>one</name>", 2, null);
		// Only one of the two allowed streams is created, with length 3 to match "one".
		r.createStream(null, null, null, 3).write("one".getBytes());
		// With null lists the request still carries the single stream written above.
		r.execute(null, null);
		assertEquals("one", new String(server.content("/one")));
	}

	@Test
	void settingsReachTheCall() throws Exception {
		List<String> seen = new ArrayList<>();
		ConnectionSettings settings = new ConnectionSettings();
		// A 60000 ms poll interval is longer than a ping takes, and the listener records only
		// begin and finish.
		settings.statusPollIntervalMs = 60000;
		settings.statusListener = new ServiceStatusListener() {
			public void begin() {
				seen.add("begin");
			}

			public void onStatus(ServiceStatus status) {
			}

			public void finish() {
				seen.add("finish");
			}
		};
		// The settings go in as the last argument; the nulls leave the other inputs unset.
		logon(TransportType.TCPIP, tcp).invoke(null, "server.ping", null, null, null, settings);
		assertEquals(List.of("begin", "finish"), seen);
	}

	@Test
	void closeRemainingLeavesTheNextReplyInPlace() throws Exception {
		// Two messages: a reply with one attachment, then another reply.
		byte[] in = concat(record(0x0c, "text/xml", "<a/>"), record(0x0a, "data", "xy"), record(0x0e, "text/xml", "<b/>"));
		DataInputStream s = new DataInputStream(new ByteArrayInputStream(in));
		DimeReader first = new DimeReader(s);
		first.next();
		// Skips the rest of the first message, including its data record, and stops where the
		// third record starts.
		first.closeRemaining();
		// A new reader on the same stream finds the second message's first record.
		assertEquals("text/xml", new DimeReader(s).next().contentType);
	}

	@Test
	void dimeRecordsReadShortReadsAndEndAtTruncation() throws Exception {
		// A stream that hands out one byte per read, as a socket may.
		byte[] whole = record(0x0e, "dat", "xy");
		Chunk ck = new DimeReader(new DataInputStream(new ByteArrayInputStream(whole) {
			public synchronized int read(byte[] b, int off, int len) {
				// Caps every read at 1 byte, so the reader must loop until each field is filled.
				return super.read(b, off, Math.min(len, 1));
			}
		})).next();
		assertEquals("dat", ck.contentType);
		assertEquals('x', ck.stream.read());

		// Cut inside the type's padding, inside the data, inside the data's padding: no endless skipping.
		for (int cut : new int[] {15, 17, 18}) {
			DataInputStream s = new DataInputStream(new ByteArrayInputStream(Arrays.copyOf(whole, cut)));
			// Reading and closing the truncated record must both return normally within five
			// seconds.
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new DimeReader(s).next().close());
		}
	}

	@Test
	void progressCountsTheBytesAndEndsOnce() throws Exception {
		List<String> seen = new ArrayList<>();
		ProgressListener l = new ProgressListener() {
			public void onProgress(int files, long bytes) {
			}

			public void onFileDone(int files, long bytes) {
			}

			public void onStart() {
				seen.add("start");
			}

			public void onFinish() {
				seen.add("finish");
			}

			public void advanceBy(long n) {
				seen.add("" + n);
			}
		};
		ProgressOutputStream out = new ProgressOutputStream(new java.io.ByteArrayOutputStream());
		// A finish before any begin records nothing, as the first assertion shows.
		out.finish();
		// With an expected total of 4 bytes, writes of 3 and 1 reach it, and finish is reported
		// without a call.
		out.begin(l, 4, true);
		out.write("abc".getBytes(), 0, 3);
		out.write('d');
		assertEquals(List.of("start", "3", "1", "finish"), seen);
		// A second finish after the automatic one adds nothing.
		out.finish();
		out.begin(l, 4, true);
		// Only 1 of the 4 bytes is written this time, so finish comes only from the explicit call
		// below.
		out.write('e');
		assertEquals(List.of("start", "3", "1", "finish", "start", "1"), seen);
		out.finish();
		assertEquals(List.of("start", "3", "1", "finish", "start", "1", "finish"), seen);
	}

	@Test
	void httpRequestKeepsItsPathAndQuery() throws Exception {
		LineReader in = new LineReader(new ByteArrayInputStream(new byte[0]));
		// The query's parameters print in brackets after the path.
		assertEquals("/a/b [x=1]", new HttpRequest(1, 1, "GET", "/a/b?x=1", null, null, in).toString());
		// An absolute URL keeps only its path; with no query the bracket part is empty, leaving
		// the trailing space.
		assertEquals("/c ", new HttpRequest(1, 1, "GET", "http://h:80/c", null, null, in).toString());
	}

	/**
	 * Builds one DIME record: a 12-byte header with the flags byte and the type and data lengths,
	 * then the type and the data, each padded with zero bytes to a multiple of 4. Only the low
	 * byte of each length is set, so type and data must be under 256 bytes.
	 */
	static byte[] record(int flags, String type, String data) {
		byte[] t = type.getBytes(), d = data.getBytes();
		// Example: type "dat" and data "xy" give 12 + 4 + 4 = 20 bytes.
		byte[] r = new byte[12 + (t.length + 3) / 4 * 4 + (d.length + 3) / 4 * 4];
		r[0] = (byte) flags;
		r[1] = 0x10;
		r[7] = (byte) t.length;
		r[11] = (byte) d.length;
		System.arraycopy(t, 0, r, 12, t.length);
		// The data starts after the padded type, at 16 for a type of 1 to 4 bytes.
		System.arraycopy(d, 0, r, 12 + (t.length + 3) / 4 * 4, d.length);
		return r;
	}

	/**
	 * Joins records into one stream image, in argument order.
	 */
	static byte[] concat(byte[]... parts) {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		for (byte[] p : parts) {
			b.writeBytes(p);
		}
		return b.toByteArray();
	}
}
