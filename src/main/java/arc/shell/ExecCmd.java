package arc.shell;

import app.Command;
import app.ConnectionListener;
import app.EnvMerger;
import app.NamePair;
import arc.utils.Exec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/***************************************************************************
 * Generic Shell interface for performing an execution of an external process
 * using environment properties of the Shell for specifying the properties of
 * the execution.
 */
public final class ExecCmd
	implements Command
{
	/***************************************************************************
	 * Specifies the user what the 'exec' command is and how to use it provided
	 * with the handler associated with this ExecCmd.
	 */
	public final void printHelp(final PrintStream stream)
	{
		stream.println("Executes a command in the external environment. Usage: 'exec ?-asset? ?-wd dir? ?-return [status|output]? ?-env key=value? cmd ?arg ...?'.\n" +
				"  Will execute the command using a binary/executable/script which is an asset if '-asset' specified.\n" +
				"  If the path does not specify an asset, and is not an absolute file path, then the variable EXEC_PATH must be set to the directories to search for the executable - paths are separated by ;.\n" +
				"  The variable 'EXEC_TRANS' can be set to one or more executable path translations separated by ; of the form 'exe=path'.\n" +
				"  The variable 'EXEC_ENV' can be set to one or more environment variables of the form 'var=value', separated by ;\n" +
				"  The switch '-wd' is the working directory for the executable.\n" +
				"  The switch '-env' allows an environment variable of the form 'var=value' to be specified.\n" +
				"  The switch '-result' indicates whether the status code or the result output should be returned. Defaults to 'status'.");
	}
	
	/***************************************************************************
	 * Connection listener; not used by this command.
	 */
	private ConnectionListener handler = null;
	
	/***************************************************************************
	 * Command execution implementation.
	 */
	public final String execute(final Shell shell, final String command, final String[] args, final PrintStream stream)
	{
		try
		{
			// Settings that will be used for the execution.
			String[] path            = null;
			String[] envs            = null;
			File     workingDir      = null;
			String[] cmdargs         = null;
			ResultForm resultType    = ResultForm.STATUS;
			
			// Iterate over the command options.
			boolean gotExeArgs = false;
			// Options are recognized only before the first non-option argument. After it,
			// everything, including "-wd" or "-env", goes to the executed command.
			for (int i=0; i < args.length; i++)
			{
				// Get the current argument being processed.
				final String arg = args[i];
				
				// If the command has not yet been found, then process the options.
				if (!gotExeArgs)
				{
					if (arg.equals("-wd"))
					{
						// An option with no value after it at the end of the arguments is an
						// error.
						if (i + 1 == args.length)
						{
							throw new Exception("Missing working directory");
						}
						
						// Get the full file definition and make sure that the working dir exists.
						workingDir = new File(args[i+1]);
						
						// The directory is checked at parse time, not when the process starts.
						if (!workingDir.exists())
						{
							throw new Exception("Working directory '" + args[i+1] + "' not found");
						}
						else
						if (!workingDir.isDirectory())
						{
							throw new Exception("Working directory '" + args[i+1] + "' is not a directory.");
						}
						
						// Increment the index for the value of the working directory.
						i++;
					}
					else
					if (arg.equals("-return"))
					{
						if (i + 1 == args.length)
						{
							throw new Exception("Missing result type. Expected one of [status, output]");
						}
						
						final String resultArg = args[++i];
						
						// Determines the type of the result type argument.
						if (resultArg.equalsIgnoreCase("status"))
						{
							resultType = ResultForm.STATUS;
						}
						else
						if (resultArg.equalsIgnoreCase("output"))
						{
							resultType = ResultForm.OUTPUT;
						}
						else
						{
							throw new Exception("Invalid result type. Expected one of [status, output], found: " + resultArg);
						}
					}
					else
					if (arg.equals("-env"))
					{
						if (i + 1 == args.length)
						{
							throw new Exception("Missing environment variable");
						}
						
						// Merge a new environment variable into the list of environment properties.
						envs = EnvMerger.merge(envs,new String[] { args[i+1] });
						
						// Shift forward so it will skip over the environment property value.
						i++;
					}
					else
					{
						// The first unrecognized argument is the executable; it and everything
						// after it become the command line.
						gotExeArgs = true;
					}
				}
				
				// If the command arguments have been found, process them.
				if (gotExeArgs)
				{
					// Example: with args "-wd /tmp ls -l" and i at 2, this holds "ls" and "-l".
					// The inner loop leaves i at args.length, so the outer loop ends. With only
					// options given, cmdargs stays null.
					cmdargs = new String[args.length - i];
						
					int p=0;
					for (; i < args.length; i++)
					{
						cmdargs[p++] = args[i];
					}
				}
			}
			
			//  Generate the set of all path translations for the command.
			NamePair[] translations = null;
			
			//  Search for the translations from the shell variable.
			if (shell.variableExists("EXEC_TRANS"))
			{
				translations = Exec.parseTranslations(shell.getVariable("EXEC_TRANS"));
			}
			
			//  Merge the environment variables with previous set of variables.
			if (shell.variableExists("EXEC_ENV"))
			{
				// EXEC_ENV values are merged after the -env values given on the command line.
				envs = EnvMerger.merge(envs,Exec.splitPathList(shell.getVariable("EXEC_ENV")));
			}
			
			// By default, the command output will be sent directly to the given stream.
			PrintStream outputStream = stream;
			ByteArrayOutputStream result = null;
			
			//  Status returned by the execution.
			int status = 0;
			
			// If the result type is output, then redirect the stream to the result stream.
			if (resultType == ResultForm.OUTPUT)
			{
				// In OUTPUT mode the process output is collected in memory instead of going to the
				// shell stream. The buffer starts at 4096 bytes and grows.
				outputStream = new PrintStream((result = new ByteArrayOutputStream(4096)));
			}
			
			if (shell.variableExists("EXEC_PATH"))
			{
				// Without EXEC_PATH, path stays null.
				path = Exec.splitPathList(shell.getVariable("EXEC_PATH"));
			}
			
			//  Run the command.
			status = Exec.exec(outputStream,path,translations,cmdargs,envs,workingDir);
			
			// If the result type is status, return the status value.
			if (resultType == ResultForm.STATUS)
			{
				// In STATUS mode a non-zero status is returned as text and never thrown.
				return String.valueOf(status);
			}
			
			// Otherwise the result type is output, return the output, throwing an error if the status is non-zero.
			// Conver the array of bytes to a string for the return.
			final String resultStr = new String(result.toByteArray(),"UTF-8");
			
			// Throw an exception if the execution errored, otherwise return the result string.
			if (status != 0)
			{
				// In OUTPUT mode a non-zero status becomes an exception that carries the captured
				// output.
				throw new Exception("Execution failed [status=" + status + "]: " + resultStr);
			}
			
			// Return the result string.
			return resultStr;
		}
		catch (final Throwable x)
		{
			//  Report the exception to the caller.
			throw sneakyThrow(x);
		}
	}
	
	/***************************************************************************
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	/***************************************************************************
	 * <PRE><code>
	 *  ResultForm
	 * +----------------------------------------------------------------------+
	 * | An exec command has a result specification where {STATUS} identifies |
	 * | that the result returned from the command shall be the status code   |
	 * | from the exec method, while {OUTPUT} specified that an exception     |
	 * | will be thrown on status!=0, and the output collection shall be      |
	 * | returned instead of the status code.                                 |
	 * + -------------------------------------------------------------------- +
	 * </code></PRE>
	 */
	private enum ResultForm
	{
		STATUS,
		OUTPUT
	}
	
}
