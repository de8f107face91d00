/*
 * Shell command that ends the session by calling logoff on the ServiceHandle given at
 * construction; it ignores all arguments, prints nothing and returns null.
 */
package app;

import arc.shell.Shell;

import java.io.PrintStream;

public final class LogoffCommand
	implements Command {

	//members...
	private ServiceHandle session;

	//construction...
	public LogoffCommand(final ServiceHandle session) {
		super();
		this.session = session;
	}

	//methods...
	public final void printHelp(final PrintStream out) {
		out.println("logoff: ");
		out.println("\tsynopsis:");
		out.println("\t\tLogs off the current session.");
		out.println();
	}

	public final String execute(
		final Shell shell,
		final String commandString,
		final String[] userInput,
		final PrintStream out
	) {
		session.logoff();

		return null;
	}

}
