/*
 * Runs script text through a Shell with the command table registered, using executeScript, and
 * checks either the result string it returns or the exception it throws. The tests cover Tcl
 * procedures and expressions, error messages, script sourcing with exports, try/catch/finally,
 * templates, the XML and exec commands, stylesheet encoding through XsltLoader, and whether ssafe
 * output parses back through ShellSyntax.parseArgs.
 */
package arc.shell;

import app.ParsedCommand;
import app.XsltLoader;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

/** Typed lines and scripts through a Shell with the command table registered. */
class ShellTest {
  /**
   * Output goes to a buffer that is never read, so each test sees only executeScript's return
   * values and exceptions.
   */
  final Shell shell = new Shell(new PrintStream(new ByteArrayOutputStream()));

  /**
   * JUnit 5 creates a new instance for each test method by default, so every test starts with a
   * fresh shell and fresh registrations.
   */
  ShellTest() {
    CommandTable.register(shell);
  }

  String run(String line) throws Exception {
    return shell.executeScript(line);
  }

  @Test
  void lineRunsTclAndJavaCommands() throws Exception {
    // The proc counts the two a elements, giving 2, and doubles that to 4.
    assertEquals("4", run("proc twice {d} { expr {[xcount a $d] * 2} }; twice {<r><a/><a/></r>}"));
    // int(sqrt(16)) is 4 and int(sin(0)) is 0; adding 1 gives 5.
    assertEquals("5", run("expr {int(sqrt(16)) + int(sin(0)) + 1}"));
    assertEquals("", run("sleep 10ms"));
  }

  @Test
  void errors() {
    // A Java command's own failure message is matched from its first character, with no
    // "executing" prefix added.
    Exception own = assertThrows(Exception.class, () -> run("sleep soon"));
    assertTrue(own.getMessage().startsWith("Invalid time specification 'soon'"), own.getMessage());
    Exception tcl = assertThrows(Shell.ExExecute.class, () -> run("error oops"));
    assertTrue(tcl.getMessage().startsWith("executing 'error oops': oops\n[tcl stack]: oops"), tcl.getMessage());
    Exception unknown = assertThrows(Shell.ExExecute.class, () -> run("nosuch 1"));
    assertTrue(unknown.getMessage().contains("invalid command name \"nosuch\""), unknown.getMessage());
  }

  @Test
  void scriptRestoresExportsAndSourcesRelative() throws Exception {
    // a relative path, as a user types it (the first script's directory is not absolute)
    Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "shell");
    Files.createDirectories(dir.resolve("lib"));
    Files.writeString(dir.resolve("main.tcl"), "set a 2\nset b 3\nsource lib/inner.tcl\nexport kept \"$who $c\"\n");
    Files.writeString(dir.resolve("lib/inner.tcl"), "export c [expr {$a + $b}]\nset d 4\n");
    // main.tcl sets a=2 and b=3, and inner.tcl exports c=2+3=5. The -Who=x option is read as $who,
    // so the exported kept is "x 5", which is also the script's result.
    assertEquals("x 5", run("set a 1; source -Who=x " + dir + "/main.tcl"));
    // After the script ends, a is back to 1 and b and d no longer exist. Only the exported c and
    // kept remain.
    assertEquals("1 0 5 0 {x 5}", run("list $a [info exists b] $c [info exists d] $kept"));
  }

  @Test
  void tryCatchFinallyAndThrow() throws Exception {
    // sleep x fails with a plain Exception, so the IOException clause is skipped and the second
    // clause sets which to the class name. Finally still sets fin.
    run("try {sleep x} catch {IOException e} {set which io} catch {Exception e m} {set which $e} finally {set fin done}");
    assertEquals("java.lang.Exception done", run("list $which $fin"));
    // throw e rethrows the caught exception, and the outer clause stores its message in m.
    run("try {try {sleep x} catch {Exception e} {throw e}} catch {Exception e m} {set again $m}");
    assertTrue(run("set again").startsWith("Invalid time specification 'x'"));
    // When no catch clause matches, the exception propagates out of try.
    assertThrows(Exception.class, () -> run("try {sleep x} catch {IOException e} {}"));
    // finally runs after a return and after a failing catch script; its own failure is not caught
    run("proc p {} {try {return 7} finally {set ::f returned}}; catch p r; set n 0");
    // The body succeeds, so the catch clause never runs and c stays unset. Finally increments n
    // and then fails, and the outer catch absorbs that failure.
    run("catch {try {set a 1} catch {Exception e} {set c caught} finally {incr n; sleep x}}");
    // The catch script's own error propagates, but only after finally has set g.
    Exception again = assertThrows(Exception.class, () -> run("try {sleep x} catch {Exception e} {error again} finally {set g done}"));
    assertTrue(again.getMessage().contains("again"), again.getMessage());
    assertEquals("returned 7 1 0 done", run("list $f $r $n [info exists c] $g"));
  }

  @Test
  void varsub() throws Exception {
    run("set shellvar 1");
    // -name=World fills the variable directive and -flag defines flag. The shell variable shellvar
    // makes ifndef drop " no".
    assertEquals("Hello World! yes",
        run("varsub -name=World -flag {Hello <!--#mf:variable name-->!<!--#mf:ifdef flag--> yes<!--#mf:endif flag-->"
            + "<!--#mf:ifndef shellvar--> no<!--#mf:endif shellvar-->}"));
    Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "varsub");
    // include finds part.txt next to the sourced script and expands n with the value 1 given to
    // varsub.
    Files.writeString(dir.resolve("v.tcl"), "varsub -n=1 {[<!--#mf:include part.txt-->]}");
    Files.writeString(dir.resolve("part.txt"), "n=<!--#mf:variable n-->");
    assertEquals("[n=1]", run("source " + dir.toAbsolutePath() + "/v.tcl"));
  }

  @Test
  void xmlCommands() throws Exception {
    run("set d {<r><a id=\"1\">x</a><a id=\"2\">y</a></r>}");
    assertEquals("2", run("xcount a $d"));
    assertEquals("1", run("xexists a $d"));
    assertEquals("0", run("xexists b $d"));
    assertEquals("<result><a id=\"1\">x</a></result>", run("xelement a $d"));
    assertEquals("<result><a id=\"1\">x</a><a id=\"2\">y</a></result>", run("xelements a $d"));
    assertEquals("1", run("xcount b/c [xadd $d {<c/>} b]"));
    PrintStream out = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    // xdisplay writes to System.out, so the stream is swapped out here and restored in finally
    // even if the command fails.
    System.setOut(new PrintStream(shown));
    try {
      run("xdisplay $d");
    } finally {
      System.setOut(out);
    }
    assertTrue(shown.toString().contains("x"), shown.toString());
  }

  @Test
  void exec() throws Exception {
    // /nowhere is searched first and does not exist, so echo is found in /bin.
    run("set EXEC_PATH {/nowhere;/bin}");
    assertEquals("hello\n", run("exec -return output echo hello"));
    // EXEC_TRANS maps run to sh, and EXEC_ENV adds B=2 to the -env A=1 given per call. That yields
    // "12 /tmp" for -wd /tmp.
    run("set EXEC_TRANS run=sh; set EXEC_ENV B=2");
    assertEquals("12 /tmp\n", run("exec -wd /tmp -env A=1 -return output run -c {echo $A$B $(pwd)}"));
    // Without -return, the result is the process's exit code.
    assertEquals("3", run("exec sh -c {exit 3}"));
    // a #! script: the stream that read its first line is closed again
    Path script = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "exec").toAbsolutePath().resolve("s");
    Files.writeString(script, "#!/bin/sh\necho from-script\n");
    assertEquals("from-script\n", run("exec -return output " + script));
    // On Linux, /proc/self/fd lists this process's open descriptors; none may still point at the
    // script.
    for (File fd : new File("/proc/self/fd").listFiles()) {
      assertNotEquals(script.toString(), fd.getCanonicalPath());
    }
  }

  @Test
  void stylesheetsAreReadInTheirDeclaredEncoding() throws Exception {
    Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "xslt").toAbsolutePath();
    String head = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><xsl:stylesheet version=\"1.0\""
        + " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\"/>";
    // Both files are stored as ISO-8859-1 bytes, so the expected à and é appear only if each file
    // is decoded in its declared encoding.
    Files.write(dir.resolve("inc.xsl"), (head + "<xsl:template name=\"n\">\u00e9</xsl:template></xsl:stylesheet>").getBytes(ISO_8859_1));
    Files.write(dir.resolve("main.xsl"), (head + "<xsl:include href=\"inc.xsl\"/><xsl:template match=\"/\">"
        + "\u00e0<xsl:call-template name=\"n\"/></xsl:template></xsl:stylesheet>").getBytes(ISO_8859_1));
    StringWriter out = new StringWriter();
    new XsltLoader().loadTransformer(dir.resolve("main.xsl").toUri().toString())
        .transform(new StreamSource(new StringReader("<r/>")), new StreamResult(out));
    assertEquals("\u00e0\u00e9", out.toString());
  }

  @Test
  void ssafeOutputReadsBackAsTheText() throws Exception {
    for (String text : new String[] {"<", ">", "a\"b"}) {
      // Each ssafe result is passed as the argument after ":a", and parsing must recover the
      // original text as the command's source.
      Vector parsed = ShellSyntax.parseArgs(new String[] {":a", run("ssafe {" + text + "}")}, 0);
      assertEquals(text, ((ParsedCommand) parsed.get(0)).source);
    }
  }
}
