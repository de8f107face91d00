/*
 * Drives the shell's server commands as the terminal wires them: a zip archive format is
 * registered, a session to a StandInServer is logged on, and a ConsoleSession attached to it
 * supplies the ArcShell every test scripts through run. All tests share that shell, its current
 * namespace and the out buffer, which run clears before each line so assertions see only that
 * command's printed output while executeScript returns its reply. State left by one test, such as
 * the current namespace, logon or created assets, carries into the next.
 */
package app;

import arc.archive.ArchiveRegistry;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.mf.client.TransportType;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stub.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** The shell's server commands, typed into an ArcShell registered as the program does it, against the stand-in. */
class ServerCommandsTest {
	static StandInServer server;
	static ServerConnection connection;
	static ArcShell shell;
	static ConsoleSession session;
	/**
	 * Receives everything the shell prints; shared across tests and reset per command by run.
	 */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", dir.toString());
		// Headless mode makes the aopen test end with the desktop refusing to open content.
		System.setProperty("java.awt.headless", "true");
		ArchiveRegistry.register(new ZipArchiveFormat()); // as start-up does (aterm.registerArchives)
		server = new StandInServer();
		server.addUser("system", "manager", "secret");
		RemoteServer remote = new RemoteServer(new ConnectionBuilder().setAddress("127.0.0.1").setPort(server.startTcp(0))
				.setTransport(TransportType.TCPIP).build());
		// A session separate from any other RemoteServer built later in the trust test.
		connection = remote.newSession();
		connection.logonUser("system", "manager", "secret");
		// as the terminal window joins them: the console session is the handle of logon and logoff
		ConfigStore.setConfigFile(new ConfigLocator().propertiesFor("aterm"));
		session = new ConsoleSession();
		// The shell must exist before attach, and the cast afterwards relies on it being an
		// ArcShell.
		session.shell = new Shell(new MultiPrintStream(new PrintStream(out, true)));
		session.attach((RemoteServerConnection) connection);
		shell = (ArcShell) session.shell;
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/**
	 * Clears earlier output first, so out holds only this line's printing.
	 */
	static String run(String line) throws Exception {
		out.reset();
		return shell.executeScript(line);
	}

	@Test
	void namespacesShareTheCurrentOne() throws Exception {
		run("mkns a");
		// cd replies with the new current namespace, and later relative commands use it.
		assertEquals("/a", run("cd a"));
		run("mkns x b");
		// ls runs in /a, so namespace b listed here was created under a.
		run("ls -size 10");
		assertTrue(out.toString().contains("namespace \"b\""), out.toString());
		// Both .. from /a and a bare cd return to the root.
		assertEquals("/", run("cd .."));
		assertEquals("/", run("cd"));
		// An out-of-range index is rejected with an exception.
		assertThrows(Exception.class, () -> run("ls -idx 0"));
		// arguments over several lines, with a space before a newline
		run("asset.namespace.create {\n:namespace /lines \n:store s\n}");
		assertEquals("/lines", run("cd /lines"));
		// The store given on the continued lines reached the server.
		assertTrue(run("asset.namespace.store.name :namespace /lines").contains(">s<"));
		// Converting mode 4 to its name and back yields 4.
		assertEquals(4, CdCommand.parseMode(CdCommand.modeName(4)));
	}

	@Test
	void servicesAreCommandsWithInputsAndOutputs() throws Exception {
		Path zip = dir.resolve("in.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			z.putNextEntry(new ZipEntry("a/b.txt"));
			z.write("inside".getBytes());
		}
		// The file: prefix sends a local file as the service input.
		run("asset.create :name in.zip :in file:" + zip);
		// The value set in the shell becomes content through the variable:/v input with an
		// explicit type.
		run("set v {from a variable}; asset.create :name v.txt :in -type text/plain variable:/v");
		File file = dir.resolve("out.txt").toFile();
		// The reply is XML, while the printed form in out uses the shell's quoted layout.
		String reply = run("asset.get :id path=/v.txt :out file:" + file);
		assertTrue(reply.contains("<path>/v.txt</path>"), reply);
		assertTrue(out.toString().contains("path \"/v.txt\""), out.toString());
		assertEquals("from a variable", Files.readString(file.toPath()));
		Path extracted = Files.createDirectories(dir.resolve("extracted"));
		// With -decompress true the zip content is unpacked into the directory instead of saved as
		// one file.
		run("asset.content.get :id path=/in.zip :out -decompress true file:" + extracted);
		assertEquals("inside", Files.readString(extracted.resolve("a/b.txt")));
	}

	@Test
	void pingWithSizeAndThreads() throws Exception {
		run("ping 1000 3");
		assertTrue(out.toString().contains("total -units \"bytes\" \"999\""), out.toString());
		run("ping");
		assertTrue(out.toString().contains("size \"0\""), out.toString());
		// Zero threads is rejected.
		assertThrows(Exception.class, () -> run("ping 10 0"));
	}

	@Test
	void peerRoutesAndBareCommands() throws Exception {
		server.addPeer("1.2");
		// The command runs on peer 1.2 and its reply is printed locally.
		run("peer 1.2 asset.namespace.list :namespace /");
		assertTrue(out.toString().contains("namespace -path \"/\""), out.toString());
		// An unknown peer fails on the server side with ExServer.
		Exception e = assertThrows(ServerClient.ExServer.class, () -> run("peer 7 server.ping"));
		assertTrue(e.getMessage().endsWith("there is no peer 7"), e.getMessage());
		assertTrue(assertThrows(Exception.class, () -> run("peer")).getMessage().startsWith("Invalid usage"));
		assertTrue(assertThrows(Exception.class, () -> run("aopen")).getMessage().startsWith("Invalid usage"));
		// Headless, the desktop cannot open the asset's content.
		assertTrue(assertThrows(Exception.class, () -> run("aopen -v 1 1000")).getMessage().endsWith("does not support opening an asset."));
	}

	@Test
	void trustServerTakesTheCertificate() throws Exception {
		int https = server.startHttps(0, ServerConnectionTest.keystore(dir, "stand-in"), "secret");
		RemoteServer remote = new RemoteServer(new ConnectionBuilder().setAddress("127.0.0.1").setPort(https)
				.setTransport(TransportType.HTTPS).build());
		// Before trust-server the HTTPS certificate is refused, so getSession fails to connect.
		assertThrows(RemoteServer.ExConnect.class, remote::getSession);

		run("trust-server");
		assertTrue(out.toString().contains("-name \"stand-in\" \"CN=stand-in\""), out.toString());
		// After trust-server stored the certificate, the same remote connects and logs on.
		assertNotNull(remote.getSession().logonUser("system", "manager", "secret"));
		run("trust-server -validate false -replacement true server");
		assertTrue(out.toString().contains("CN=stand-in"), out.toString());
		// -validate with no value is rejected.
		assertThrows(Exception.class, () -> run("trust-server -validate"));
	}

	@Test
	void tabCompletion() throws Exception {
		// two spaces between arguments
		assertNotNull(Completer.complete("asset.namespace.list :namespace  /", session.registry()));
		// after an attribute option, the legal values of that attribute only
		CompletionRoot root = new CompletionRoot();
		root.add("svc", new ServiceCommand(new ServiceDescription(new XmlDoc().parseString("<service name=\"svc\"><description/>"
				+ "<definition><element name=\"e\"><attribute name=\"a\"><restriction><value>x1</value></restriction></attribute>"
				+ "<attribute name=\"b\"><restriction><value>x2</value></restriction></attribute></element></definition></service>")), null));
		// Only x1, the value allowed for attribute a, is offered; x2 belongs to b.
		assertEquals("[svc :e -a x1]", Completer.complete("svc :e -a x", root).toString());
	}

	@Test
	void loggingDirectoryIsSavedAsItIs() throws Exception {
		// A non-ASCII directory name checks that the saved path is kept unchanged.
		Path logs = Files.createDirectories(dir.resolve("journ\u00e9es"));
		run("logging enable " + logs);
		run("logging disable");
		// The aterm configuration is reread from its file and must hold the path exactly.
		assertEquals(logs.toString(), new ConfigLocator().propertiesFor("aterm").getConfig().selectText("logging/directory"));
	}

	@Test
	void logonAndLogoff() throws Exception {
		// A wrong password fails authentication, while a missing one is a usage error.
		assertThrows(ServerClient.ExAuthenticationFailure.class, () -> run("logon system manager wrong"));
		assertThrows(Exception.class, () -> run("logon system manager"));
		run("logoff");
		// After logoff both service calls and shell commands that need the server report
		// ExNotConnected.
		assertThrows(ServerClient.ExNotConnected.class, () -> run("asset.namespace.list :namespace /"));
		assertThrows(ServerClient.ExNotConnected.class, () -> run("ls"));
		// logon returns the session id and also prints it, and the test leaves the shell logged
		// on.
		String id = run("logon system manager secret");
		assertEquals(id, out.toString().trim());
		assertTrue(run("asset.namespace.list :namespace /").contains("<namespace"));
	}
}
