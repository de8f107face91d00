/*
 * Handles the logging shell command, which reads and changes the console logging settings kept in
 * LogConfig. With no arguments it prints the directory, the enabled flag and the override
 * directory's name when one is set; otherwise the first argument, matched ignoring case, selects
 * an attribute. Messages go to out, and each handled attribute returns null.
 */
package app;

import arc.shell.Shell;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public final class LoggingCommand
	implements Command {

	public LoggingCommand(final ConsoleSession console) { /* does nothing */ }

	public final void printHelp(PrintStream out) {
		out.println("logging: ");
		out.println("\tsynopsis:");
		out.println("\t\tAllows for the configuration of console logging.");
		out.println();
		out.println("\targuments:");
		out.println("\t\t<attribute> <attribute args> [optional] If supplied, sets the attribute. If not supplied displays the current settings.");
		out.println("\n\t\tAttribute options are: ");
		out.println("\t\t\tdirectory <local-directory>\tSets the local directory in which to create log files.");
		out.println("\t\t\tcurrent\tReturns the full path to the log file currently in use.");
		out.println("\t\t\tenable [<local-directory>]\tSets the logging directory and enables logging.");
		out.println("\t\t\tdisable\t\t\t\tDisables console logging.");
	}

	public final String execute(Shell shell, String commandString, String[] arguments, PrintStream out) throws FileNotFoundException {

		if (arguments == null || arguments.length == 0) {
			out.println("logging" + " [" + "directory='" + LogConfig.getDirectoryPath() + "', enabled='" + LogConfig.isEnabled() + "'" + (LogConfig.getDirectoryOverride() != null ? ", current='" + LogConfig.getDirectoryOverride().getName() + "'" : "") + ']');
			return null;
		}

		final String attribute; if ((attribute = arguments[0]).equalsIgnoreCase("disable")) {
			LogConfig.setEnabled(false);
		} else if (attribute.equalsIgnoreCase("enable")) {
			// A second argument names a directory to configure and enable in one step; with three
			// or more arguments this branch is skipped and the directory check below decides.
			if (arguments.length == 2) {
				final File dir;
				// Rejects a path that does not exist or is not a directory, before LogConfig is
				// touched.
				if (!(dir = new File(arguments[1])).exists() || !dir.isDirectory()) {
					out.println("  <local-directory> must be set an existing directory.");
					return null;
				} else {
					LogConfig.configure(dir, true);
				}
			}
			// Without a directory given here, one must already be configured.
			if (LogConfig.getDirectory() == null) {
				out.println("  Logging directory has not been set.");
				return null;
			}
			LogConfig.setEnabled(true);
		} else if (attribute.equalsIgnoreCase("directory")) {
			if (arguments.length == 1) {
				out.println(LogConfig.getDirectoryPath());
				return null;
			}

			final File dir;
			if (!(dir = new File(arguments[1])).exists() || !dir.isDirectory()) {
				out.println("  <local-directory> must be set an existing directory.");
				return null;
			} else {
				// Keeps the current enabled state, so changing the directory alone neither turns
				// logging on nor off.
				LogConfig.configure(dir, LogConfig.isEnabled());
			}
		} else if (attribute.equalsIgnoreCase("current")) {

			// Prints nothing when no override directory is set.
			if (LogConfig.getDirectoryOverride() != null) {
				out.println(LogConfig.getDirectoryOverride().getAbsolutePath());
			}
		} else {
			// rethrow lets the checked Exception escape although execute declares only
			// FileNotFoundException; the outer throw is never reached but lets the compiler treat
			// the branch as ending.
			throw LoggingCommand.<RuntimeException>rethrow(new Exception("Invalid logging attribute"));
		}

		return null;

	}

	//throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original Throwable is thrown unchanged.
		throw (T) thrown;
	}

}
