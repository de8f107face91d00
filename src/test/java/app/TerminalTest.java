/*
 * Starts the terminal through aterm.main on its own thread, with user.home in a temporary
 * directory, waits for the login dialog, then drives the dialog and the main window from the test
 * thread. Every Swing access runs on the event dispatch thread through onEdt, and waitFor polls a
 * condition there until it holds or 20 s pass. The tests run in @Order sequence and share one
 * window and session: the first logs on, the later ones type commands into that session and read
 * the output area.
 */
package app;

import arc.mf.aterm.aterm;
import arc.mf.client.TransportType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;
import stub.StandInServer;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The terminal as aterm.main starts it: the login dialog and the window, driven from code against
 * the stand-in server. Needs a display (CI runs it under xvfb-run).
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TerminalTest {
	static StandInServer server;
	static int port;
	static Thread main;
	static ConfigDialog dialog;
	static TaskExecutor frame;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", dir.toString());
		server = new StandInServer();
		server.addUser("system", "manager", "secret");
		port = server.startTcp(0);
		// main runs apart so the test thread can go on while it waits for a logon; the first test
		// joins it after a successful one.
		main = new Thread(() -> aterm.main(new String[0]));
		main.start();
		waitFor(() -> ConfigDialog.instance() != null && ConfigDialog.instance().isShowing());
		dialog = ConfigDialog.instance();
		// The dialog's owner is the terminal window, cast to reach its input and output fields.
		frame = (TaskExecutor) dialog.getOwner();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms; on timeout the failure message carries the output area's text, or
		// nothing while the window isn't known yet.
		for (long end = System.currentTimeMillis() + 20000; !onEdt(condition);) {
			assertTrue(System.currentTimeMillis() < end, () -> "timed out; output:\n" + (frame == null ? "" : frame.output.getText()));
			Thread.sleep(50);
		}
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		// A one-element array carries the result out of the Runnable, which can't assign to a
		// local variable.
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				// Checked exceptions are wrapped, and invokeAndWait passes them on to the caller
				// as an InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
		return (T) result[0];
	}

	static void login(String password) throws Exception {
		onEdt(() -> {
			dialog.addressField.setText("127.0.0.1");
			dialog.portField.setText(String.valueOf(port));
			dialog.transportField.setSelectedItem(TransportType.TCPIP);
			dialog.domainField.setText("system");
			dialog.userField.setText("manager");
			dialog.passwordField.setText(password);
			// Clicking the root pane's default button submits the dialog as Enter would.
			dialog.getRootPane().getDefaultButton().doClick();
			return null;
		});
	}

	/** Types a line and waits until the output area shows the expected text. */
	static void type(String line, String expected) throws Exception {
		onEdt(() -> {
			frame.input.setText(line);
			// Fires the field's action listeners, as pressing Enter does.
			frame.input.postActionEvent();
			return null;
		});
		waitFor(() -> frame.output.getText().contains(expected));
	}

	static void press(int key) throws Exception {
		onEdt(() -> {
			// Dispatched straight to the field, so its key listeners see the key without the
			// window needing focus.
			frame.input.dispatchEvent(new KeyEvent(frame.input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	@Test
	@Order(1)
	void wrongPasswordKeepsTheDialogThenLoginStartsTheTerminal() throws Exception {
		login("wrong");
		// A failed logon leaves the dialog open with the server's message and the application not
		// started.
		assertTrue(onEdt(dialog::isShowing));
		assertEquals("Authentication failure", onEdt(dialog.message::getText));
		assertFalse(ApplicationStarter.isStarted());
		// the icon is looked up among the application's resources (a test resource here)
		assertNotNull(frame.getIconImage());

		login("secret");
		// main returns once the logon succeeds; join waits up to 20 s for that.
		main.join(20000);
		assertTrue(ApplicationStarter.isStarted());
		assertFalse(onEdt(dialog::isShowing));
		waitFor(() -> frame.output.getText().contains("Logged on as manager on 127.0.0.1:" + port));
		// kept for next time, the password excepted
		String saved = Files.readString(new ConfigLocator().fileIn("aterm-properties.xml").toPath());
		assertTrue(saved.contains("127.0.0.1") && saved.contains(String.valueOf(port)) && saved.contains("tcp/ip"), saved);
		assertFalse(saved.contains("secret"), saved);
	}

	@Test
	@Order(2)
	void typedLinesShowTheirOutput() throws Exception {
		type("server.ping", ":size \"0\"");
		// The surrounding newlines make 42 match only as a whole output line.
		type("set x [expr {6*7}]", "\n42\n");
		type("help logon", "Logs in with the specified credentials.");
		type("nosuch", "error: executing 'nosuch': invalid command name");
		type("network", "Concurrent (max):");
		type("network tune 2", "Tuned: ");
		// what Tcl prints reaches the window too, typed or from a sourced file
		type("set a 5; puts \"typed-[expr {$a * 3}]\"", "typed-15");
		type("source " + Files.writeString(dir.resolve("p.tcl"), "puts sourced-[expr {2*2}]\n"), "sourced-4");
	}

	@Test
	@Order(3)
	void tabCompletesAndArrowsWalkTheHistory() throws Exception {
		onEdt(() -> {
			frame.input.setText("server.pi");
			return null;
		});
		press(KeyEvent.VK_TAB);
		// A single match replaces the prefix with the full service name.
		assertEquals("server.ping", onEdt(frame.input::getText));
		// several candidates are listed, and the input becomes their common beginning
		onEdt(() -> {
			frame.input.setText("asset.namespace.");
			return null;
		});
		press(KeyEvent.VK_TAB);
		// Candidates are listed indented by two spaces.
		waitFor(() -> frame.output.getText().contains("  asset.namespace.create"));

		type("set h 1", "\n1\n");
		press(KeyEvent.VK_UP);
		assertEquals("set h 1", onEdt(frame.input::getText));
		press(KeyEvent.VK_DOWN);
		// DOWN past the newest history entry leaves an empty input line.
		assertEquals("", onEdt(frame.input::getText));
	}

	@Test
	@Order(4)
	void loggingEnableWritesTheSessionToAFile() throws Exception {
		File logs = Files.createDirectories(dir.resolve("logs")).toFile();
		type("logging enable " + logs, "> logging enable");
		type("set greeting hello-log", "hello-log");
		File[] files = logs.listFiles();
		// Exactly one log file appears in the directory.
		assertEquals(1, files.length);
		assertTrue(Files.readString(files[0].toPath()).contains("hello-log"));
	}
}
