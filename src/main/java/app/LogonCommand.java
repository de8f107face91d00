/*
 * Shell command that logs on through the ServiceHandle given at construction, passing the domain,
 * user and password from the arguments, then prints the text the session returns and returns it
 * too.
 */
package app;

import arc.shell.Shell;

import java.io.PrintStream;

public final class LogonCommand
	implements Command {

	//members...
	private ServiceHandle session;

	//construction...
	public LogonCommand(final ServiceHandle session) {
		super();
		this.session = session;
	}

	//methods...
	public final void printHelp(final PrintStream out) {
		out.println("logon: ");
		out.println("\tsynopsis:");
		out.println("\t\tLogs in with the specified credentials.");
		out.println();
		out.println("\targuments:");
		out.println("\t\t<domain>    Domain for authentication.");
		out.println("\t\t<user>      Username for authentication.");
		out.println("\t\t<password>  Password for the given user.");
	}

	public final String execute(
		final Shell shell,
		final String commandString,
		final String[] userInput,
		final PrintStream out
	) {
		// Both bounds are three, so exactly three positional arguments are read: domain, user,
		// password, in that order.
		final ParsedArgs r; final ArgParser p = new ArgParser(commandString, 3, 3);
		final String domain = (r = p.parse(userInput)).args[0];
		final String username = r.args[1];
		final String password = r.args[2];
		final String text;
		out.println(text = session.logon(domain, username, password));
		return text;
	}

}
