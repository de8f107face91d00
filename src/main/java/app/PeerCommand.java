/*
 * Implements the peer shell command. It maps the first argument to a ServiceTarget route and takes
 * the second as the service name. Any remaining arguments are copied into their own array, and
 * everything goes to a ServiceInvoker built around the session client, whose result is returned.
 */
package app;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;

/**
 * Initiates service execution at a specific peer.
 */
public final class PeerCommand implements CommandNode {
	private final ServiceInvoker delegate;
	
	public PeerCommand(SessionEvents client) {
		this.delegate = new ServiceInvoker(client);
	}
	
	@Override
	public final void printHelp(PrintStream pOut) {
		pOut.println("peer: ");
		pOut.println("\tsynopsis:");
		pOut.println("\t\tRequests service execution at a specified peer.");
		pOut.println();
		pOut.println("\tusage:");
		pOut.println("\t\tpeer <route> <service> [<args>]");
		pOut.println();
		pOut.println("\targuments:");
		pOut.println("\t\t<route>   'df' for distributed-first, 'da' or '*' for distributed-all, the unique identifier of the peer, or a qualified route (e.g. 1.2.3)");
		pOut.println("\t\t<service> The service to execute.");
		pOut.println("\t\t<args>    [optional] Service arguments.");
	}
	
	@Override
	@SneakyThrows
	public final String execute(Shell shell, String cmd, String[] args, PrintStream pOut) {
		if (args == null || args.length < 2) {
			throw new Exception("Invalid usage: expected 'peer <route> <service> [<args>]'");
		}
		
		final String arg = args[0];
		
		ServiceTarget route;
		// 'df' and 'da' are matched case-insensitively and become ServiceTarget(2) and
		// ServiceTarget(3); '*' is an alias of 'da'; any other text is passed to ServiceTarget as
		// a route string.
		if (arg.equalsIgnoreCase("df")) {
			route = new ServiceTarget(2);
		} else if (arg.equalsIgnoreCase("da") || arg.equals("*")) {
			route = new ServiceTarget(3);
		} else {
			route = new ServiceTarget(arg);
		}
		
		final String service = args[1];
		
		String[] serviceArgs;
		
		// With exactly two arguments the service gets null, not an empty array; 'peer df svc a b'
		// passes ['a','b'].
		if (args.length == 2) {
			serviceArgs = null;
		} else {
			serviceArgs = new String[args.length - 2];
			
			for (int i = 2; i < args.length; i++) {
				serviceArgs[i - 2] = args[i];
			}
		}
		
		return this.delegate.invoke(shell, route, service, serviceArgs, pOut, null, null);
	}
}
