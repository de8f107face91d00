/*
 * Runs AppSelector in a child JVM on each call to run(), since the tools end through System.exit,
 * and checks the exit status and output. Every child gets user.home set to the temporary
 * directory, so state saved by one run is seen by the next within a test. Standard output and
 * error go to files named out and err, overwritten by each run and read back once it exits.
 */
package arc.mf.aterm;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stub.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The tools as the jar starts them: AppSelector in a JVM of its own (they call System.exit). */
class AppSelectorTest {
	@TempDir
	Path dir;

	/** Exit status, then standard output, then standard error. */
	String[] run(Path stdin, String... args) throws Exception {
		// Headless mode keeps the tools from needing a display.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.awt.headless=true", "-Duser.home=" + dir,
				"-cp", System.getProperty("java.class.path"), AppSelector.class.getName()));
		cmd.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(dir.resolve("err").toFile()).redirectOutput(dir.resolve("out").toFile());
		// A given file becomes the child's standard input; the encrypt test reads it through "-".
		if (stdin != null) pb.redirectInput(stdin.toFile());
		int rc = pb.start().waitFor();
		return new String[] {String.valueOf(rc), Files.readString(dir.resolve("out")), Files.readString(dir.resolve("err"))};
	}

	static void assertRun(int rc, String inOut, String[] r) {
		// The failure message shows both output streams.
		assertEquals(String.valueOf(rc), r[0], r[1] + r[2]);
		assertTrue(r[1].contains(inOut), r[1] + r[2]);
	}

	@Test
	void selectsTheTool() throws Exception {
		assertRun(0, "--app <application>", run(null, "--help"));
		// An unknown tool name exits 1 with the error on standard error.
		String[] r = run(null, "--app", "nosuch");
		assertEquals("1", r[0]);
		assertTrue(r[2].startsWith("Error: invalid application name: nosuch"), r[2]);
		// --app as the last argument has no name after it.
		r = run(null, "x", "--app");
		assertEquals("1", r[0]);
		assertTrue(r[2].startsWith("Error: missing application name."), r[2]);
		// the last --app wins, and the tool gets only the other arguments
		Files.writeString(dir.resolve("f"), "x");
		assertRun(0, dir.resolve("f") + "\tfile\t1\t", run(null, "--app", "encrypt", "--app", "snapshot", dir.resolve("f").toString()));
	}

	@Test
	void execKeepsTheSessionBetweenRuns() throws Exception {
		StandInServer server = new StandInServer();
		server.addUser("system", "manager", "secret");
		String port = String.valueOf(server.startTcp(0));
		try {
			// help works without a logon, and its text includes logoff.
			assertRun(0, "logoff", run(null, "--app", "exec", "help"));
			// A service call before any logon exits 1.
			assertRun(1, "", run(null, "--app", "exec", "service", "server.ping"));
			String[] r = run(null, "--app", "exec", "logon", "-host=127.0.0.1", "-port=" + port, "-transport=tcp/ip", "system", "manager", "wrong");
			assertEquals("1", r[0]);
			assertTrue(r[2].contains("Authentication failure"), r[2]);
			// This logon names no host, port or transport, so it succeeds only by reusing those
			// given in the refused run above.
			assertRun(0, "-", run(null, "--app", "exec", "logon", "system", "manager", "secret"));
			assertRun(0, "", run(null, "--app", "exec", "service", "asset.namespace.create", ":namespace", "/n"));
			assertRun(0, "42", run(null, "--app", "execute", "expr 6*7"));
			Files.writeString(dir.resolve("s.tcl"), "cd n\nls\n");
			// The script runs in the session kept from earlier runs, and its listing shows /n,
			// created above.
			assertRun(0, ":namespace -path \"/n\"", run(null, "--app", "exec", "script", dir.resolve("s.tcl").toString()));
			Files.createDirectories(dir.resolve("tree/d"));
			Files.writeString(dir.resolve("tree/d/b.txt"), "b");
			// The tree is imported under /imp, keeping the relative path d/b.txt.
			assertRun(0, "consumed: 1", run(null, "--app", "import", "-namespace=/imp", dir.resolve("tree").toString()));
			assertEquals("b", new String(server.content("/imp/d/b.txt")));
			assertRun(0, "", run(null, "--app", "exec", "logoff"));
			// After logoff, server calls and Tcl that reaches the server fail with "not logged
			// on", while the local expr below still runs.
			r = run(null, "--app", "exec", "service", "server.ping");
			assertEquals("1", r[0]);
			assertTrue(r[2].startsWith("error: not logged on"), r[2]);
			r = run(null, "--app", "exec", "execute", "cd /n; ls");
			assertEquals("1", r[0]);
			assertTrue(r[2].startsWith("error: not logged on"), r[2]);
			assertRun(0, "5", run(null, "--app", "exec", "execute", "expr {2+3}"));
		} finally {
			server.stop();
		}
	}

	@Test
	void testScriptExitStatus() throws Exception {
		// pass.tcl raises no error because xcount finds two a; fail.tcl raises "no b" because
		// xexists finds no b.
		Files.writeString(dir.resolve("pass.tcl"), "if {[xcount a {<r><a/><a/></r>}] != 2} { error wrong }\n");
		Files.writeString(dir.resolve("fail.tcl"), "if {![xexists b {<r><a/></r>}]} { error \"no b\" }\n");
		assertRun(0, "", run(null, "--app", "test", dir.resolve("pass.tcl").toString()));
		String[] r = run(null, "--app", "test", dir.resolve("fail.tcl").toString());
		assertEquals("1", r[0]);
		assertTrue(r[2].contains("no b"), r[2]);
	}

	/** Exits through ProcessExit with the status given. */
	public static void main(String[] args) {
		// The first argument is the exit status, 3 in processExitPassesTheStatusOn.
		app.ProcessExit.exit(Integer.parseInt(args[0]));
	}

	@Test
	void processExitPassesTheStatusOn() throws Exception {
		assertEquals(3, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), AppSelectorTest.class.getName(), "3").start().waitFor());
	}

	@Test
	void encryptRoundTripAndWrongPassword() throws Exception {
		Path plain = Files.writeString(dir.resolve("plain"), "some text\n");
		// "-" reads the input from standard input, redirected here from the plain file.
		assertRun(0, "", run(plain, "--app", "encrypt", "encrypt", "-password=pw", "-", dir.resolve("enc").toString()));
		// Read as ISO-8859-1 so every byte decodes; the plain text must not appear in the
		// encrypted file.
		assertFalse(Files.readString(dir.resolve("enc"), java.nio.charset.StandardCharsets.ISO_8859_1).contains("some text"));
		assertRun(0, "some text\n", run(null, "--app", "encrypt", "decrypt", "-password=pw", dir.resolve("enc").toString()));
		// A password differing only in case is refused: exit 1 and nothing on standard output.
		String[] r = run(null, "--app", "encrypt", "decrypt", "-password=pW", dir.resolve("enc").toString());
		assertEquals("1", r[0]);
		assertEquals("", r[1]);
		assertTrue(r[2].startsWith("encrypt: error: wrong password"), r[2]);
	}
}
