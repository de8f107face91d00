/*
 * Implements the network shell command, which either prints the concurrent transmission settings
 * or tunes them. describe prints a fixed threshold and the current default chunk count from
 * ServiceRequest. tune passes a thread limit, 8 unless given, to ApplicationStarter.tune and then
 * reports the resulting chunk count.
 */
package app;

import arc.mf.client.ServiceRequest;
import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;

/**
 * Describes or tunes network features (e.g. multi-threaded transmission).
 */
public final class NetworkCommand implements CommandNode {
	@Override
	public final void printHelp(PrintStream pOut) {
		pOut.println("network: ");
		pOut.println("\tsynopsis:");
		pOut.println("\t\tTune or display information on the network.");
		pOut.println();
		pOut.println("\tusage:");
		pOut.println("\t\tnetwork");
		pOut.println();
		pOut.println("\targuments:");
		pOut.println("\t\toperation  [optional] One of [describe,tune]. Defaults to 'describe'. 'tune' will tune network tranmission.");
		pOut.println("\t\t\ttune can take another argument specifying the maximum number of threads. If unspecified, defaults to 8.");
	}
	
	@Override
	@SneakyThrows
	public final String execute(Shell shell, String cmd, String[] args, PrintStream pOut) {
		// No arguments (null) means describe. At most two are allowed: the operation and, for tune
		// only, a thread limit.
		if (args == null) args = new String[0];
		if (args.length > 2) {
			throw new Exception("Invalid number of arguments");
		}
		
		String operation = "describe";
		int upperLimit = 8;
		
		if (args.length > 0) {
			operation = args[0];
			
			if (operation.equals("describe")) {
				if (args.length > 1) {
					throw new Exception("Option 'describe' has no arguments.");
				}
			} else if (operation.equals("tune")) {
				// A second argument is only parsed for tune: 'tune 4' sets upperLimit to 4, 'tune'
				// alone keeps 8, and a non-integer such as 'tune x' fails.
				if (args.length == 2) {
					try {
						upperLimit = Integer.parseInt(args[1]);
					} catch (Throwable t) {
						throw new Exception("Invalid tune upper limit: " + args[1]);
					}
				}
			} else {
				throw new Exception("Invalid option: " + operation);
			}
		}
		
		if (operation.equals("describe")) {
			pOut.println("Network:");
			pOut.println("  Concurrent Transmission");
			// The threshold is printed as a literal and is not read from ServiceRequest.
			pOut.println("     Threshold: 131072 byte(s)");
			pOut.println("     Concurrent (max):\t" + ServiceRequest.getDefaultChunks());
		} else if (operation.equals("tune")) {
			ApplicationStarter.tune(upperLimit);
			// The reported value is read back from ServiceRequest after tuning rather than echoing
			// upperLimit.
			pOut.println("Tuned: " + ServiceRequest.getDefaultChunks() + " concurrent (max)");
		}
		
		return null;
	}
}
