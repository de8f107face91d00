/*
 * Runs ImportCommand against a StandInServer over TCP, sharing one session logged on once for all
 * tests. Setup redirects user.home to the static temporary directory before the server and session
 * are built. Each test writes a profile and files into that shared directory under its own
 * subpath, calls importFiles, then reads what the server recorded: assets, content, calls and
 * consumer invocations.
 */
package app;

import arc.mf.client.RemoteServer;
import arc.mf.client.TransportType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stub.StandInServer;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import static app.ImportProfileTest.PNG;
import static app.ImportProfileTest.write;
import static org.junit.jupiter.api.Assertions.*;

/** The import command against the stand-in server on 127.0.0.1. */
class ImportServerTest {
	/**
	 * Static and shared by every test, so assets created by one test stay on the server for the
	 * rest.
	 */
	static StandInServer server;
	static ServerConnection conn;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// Set before any client object is created, so reads of user.home during the run see the
		// temporary directory.
		System.setProperty("user.home", dir.toString());
		server = new StandInServer();
		server.addUser("system", "manager", "secret");
		// No store anywhere: the namespace store lookup answers nothing.
		server.setStore("/", null);
		// Port 0 lets the system choose a free port, which startTcp returns for the connection.
		int port = server.startTcp(0);
		conn = new RemoteServer(new ConnectionBuilder().setAddress("127.0.0.1").setPort(port).setTransport(TransportType.TCPIP).build()).getSession();
		conn.logonUser("system", "manager", "secret");
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static String importFiles(String... args) {
		// Returns the command's result text, such as the files/consumed/skipped/failed summary,
		// while its output goes to System.out.
		return new ImportCommand(new SessionBoundAction(conn)).execute(null, "import", args, new PrintStream(System.out, true));
	}

	@Test
	void importCreatesAssetsWithTheirMetadataAndSkipsThemTheSecondTime() throws Exception {
		File profile = write(dir, "p.profile", """
			profile p {
			  construct sidecars { match { file extension "xml" } consume no }
			  construct png {
			    match { file extension "png" }
			    metadata {
			      merge documents
			      content { extension "xml" { known type } }
			      literal { xml "<source><tool>import</tool></source>" { known type } }
			      transform { xml contains "x" { use "to-photo" } }
			    }
			    logical type "image/photo"
			    encapsulation type "image/png"
			  }
			  construct other { match { file is file } }
			}
			""");
		// The stylesheet is an asset of the server, imported first.
		File xsl = write(dir, "xsl/to-photo", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:template match='/doc'><out><photo><n><xsl:value-of select='x'/></n></photo></out></xsl:template></xsl:stylesheet>");
		// The stylesheet is stored in /xsl under its file name, the name the png construct's
		// transform uses.
		importFiles("-namespace=/xsl", "-type=application/arc-fcp-xslt", xsl.toString());
		Path tree = dir.resolve("tree");
		write(tree, "a.png", PNG);
		write(tree, "a.xml", "<doc><x>1</x></doc>");
		write(tree, "docs/readme.txt", "read me");
		String[] args = {"-namespace=/imp", "-profile=" + profile, tree.toString()};

		// a.png and docs/readme.txt are counted; a.xml matches sidecars, which does not consume
		// it, so it is not counted as a file.
		assertEquals("files: 2, consumed: 2, skipped: 0, failed: 0", importFiles(args));
		String png = server.asset("/imp/a.png");
		// The transform's output from a.xml comes first, followed by the literal source document.
		assertTrue(png.contains("<meta><photo><n>1</n></photo><source><tool>import</tool></source></meta>"), png);
		assertTrue(png.contains("<lctype>image/photo</lctype>") && png.contains(">image/png</type>"), png);
		assertArrayEquals(PNG, server.content("/imp/a.png"));
		// Files matched by other keep their relative path under the namespace.
		assertEquals("read me", new String(server.content("/imp/docs/readme.txt")));

		// Calls recorded so far are marked, so only the second run's calls are checked for writes.
		int calls = server.calls.size();
		// Both files already exist, so both are skipped and no asset is created or updated.
		assertEquals("files: 2, consumed: 0, skipped: 2, failed: 0", importFiles(args));
		assertFalse(server.calls.subList(calls, server.calls.size()).stream().anyMatch(s -> s.startsWith("asset.create") || s.startsWith("asset.set")));
	}

	@Test
	void aConsumerServiceTakesTheFileWithItsArgumentsAndAdditions() throws Exception {
		// Registers the service the profile's consumer will call.
		server.addConsumer("my.image.import");
		File profile = write(dir, "c.profile", """
			profile c {
			  construct png {
			    match { file contains bytes 89504e47 at 0 }
			    encapsulation type "image/png"
			    consumer {
			      service "variable:svc"
			      arguments "<store>images</store>"
			      add "name" value at "." as "asset-name"
			      add "meta" element at "."
			    }
			  }
			}
			""");
		File png = write(dir, "in/site_20240131.png", PNG);
		// -svc fills the variable:svc service name and -meta the element added as meta.
		importFiles("-svc=my.image.import", "-meta=<note>n</note>", "-profile=" + profile, png.toString());
		assertEquals(1, server.consumed.size());
		String[] call = server.consumed.get(0);
		// The consumer arguments come first, then each addition in profile order: the file name as
		// asset-name, then the meta element.
		assertTrue(call[1].contains("<store>images</store><asset-name>site_20240131.png</asset-name><meta><note>n</note></meta>"), call[1]);
		// The content is compared as text, so PNG is decoded the same way.
		assertEquals(new String(PNG, "UTF-8"), call[2]);
	}

	@Test
	void eachFileMergesTheImportMetadataByItsDirectives() throws Exception {
		File profile = write(dir, "m.profile", """
			profile m {
			  construct png {
			    match { file extension "png" }
			    metadata { merge documents literal { xml "<source><tool>import</tool><by>x</by></source>" { known type } } }
			  }
			  construct other { match { file is file } }
			}
			""");
		Path tree = dir.resolve("merge");
		write(tree, "a.txt", "plain");
		write(tree, "b.png", PNG);
		// The replace control in -meta makes the command-line source replace the profile's literal
		// source, leaving only the cli tool.
		importFiles("-namespace=/merge", "-meta=<source mf-merge-control='replace'><tool>cli</tool></source>", "-profile=" + profile, tree.toString());
		String png = server.asset("/merge/b.png");
		assertTrue(png.contains("<meta><source><tool>cli</tool></source></meta>"), png);
	}
}
