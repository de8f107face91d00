package arc.shell;

import app.ParsedCommand;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

/** Typed lines and scripts through a Shell with the command table registered. */
class ShellTest {
  final Shell shell = new Shell(new PrintStream(new ByteArrayOutputStream()));

  ShellTest() {
    CommandTable.register(shell);
  }

  String run(String line) throws Exception {
    return shell.executeScript(line);
  }

  @Test
  void lineRunsTclAndJavaCommands() throws Exception {
    assertEquals("4", run("proc twice {d} { expr {[xcount a $d] * 2} }; twice {<r><a/><a/></r>}"));
    assertEquals("5", run("expr {int(sqrt(16)) + int(sin(0)) + 1}"));
    assertEquals("", run("sleep 10ms"));
  }

  @Test
  void errors() {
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
    assertEquals("x 5", run("set a 1; source -Who=x " + dir + "/main.tcl"));
    assertEquals("1 0 5 0 {x 5}", run("list $a [info exists b] $c [info exists d] $kept"));
  }

  @Test
  void tryCatchFinallyAndThrow() throws Exception {
    run("try {sleep x} catch {IOException e} {set which io} catch {Exception e m} {set which $e} finally {set fin done}");
    assertEquals("java.lang.Exception done", run("list $which $fin"));
    run("try {try {sleep x} catch {Exception e} {throw e}} catch {Exception e m} {set again $m}");
    assertTrue(run("set again").startsWith("Invalid time specification 'x'"));
    assertThrows(Exception.class, () -> run("try {sleep x} catch {IOException e} {}"));
  }

  @Test
  void varsub() throws Exception {
    run("set shellvar 1");
    assertEquals("Hello World! yes",
        run("varsub -name=World -flag {Hello <!--#mf:variable name-->!<!--#mf:ifdef flag--> yes<!--#mf:endif flag-->"
            + "<!--#mf:ifndef shellvar--> no<!--#mf:endif shellvar-->}"));
    Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "varsub");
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
    run("set EXEC_PATH {/nowhere;/bin}");
    assertEquals("hello\n", run("exec -return output echo hello"));
    run("set EXEC_TRANS run=sh; set EXEC_ENV B=2");
    assertEquals("12 /tmp\n", run("exec -wd /tmp -env A=1 -return output run -c {echo $A$B $(pwd)}"));
    assertEquals("3", run("exec sh -c {exit 3}"));
  }

  @Test
  void ssafeOutputReadsBackAsTheText() throws Exception {
    for (String text : new String[] {"<", ">", "a\"b"}) {
      Vector parsed = ShellSyntax.parseArgs(new String[] {":a", run("ssafe {" + text + "}")}, 0);
      assertEquals(text, ((ParsedCommand) parsed.get(0)).source);
    }
  }
}
