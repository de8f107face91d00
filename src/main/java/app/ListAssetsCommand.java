/*
 * Implements the ls shell command. It parses the optional -idx and -size options, then lists the
 * session's current namespace through asset.namespace.list, asking for asset names starting at the
 * given cursor position. The returned XML tree is printed with TreePrinter. Parameters are built
 * in a pooled XML writer that is released in a finally block whether or not the call succeeds.
 */
package app;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;

public final class ListAssetsCommand implements CommandNode {
	/**
	 * The command-line client instance that method implementations use to communicate with the server.
	 */
	private SessionContext context;
	
	public ListAssetsCommand(SessionContext session) {
		this.context = session;
	}
	
	@Override
	public final void printHelp(PrintStream pOut) {
		pOut.println("ls: ");
		pOut.println("\tsynopsis:");
		pOut.println("\t\tLists the contents of the current namespace/directory.");
		pOut.println();;
		pOut.println("\tusage:");
		pOut.println("\t\tls [options]");
		pOut.println();
		pOut.println("\targuments:");
		pOut.println("\t\t-idx   [optional] The cursor position to start listing assets. Defaults to 1.");
		pOut.println("\t\t-size  [optional] The number of assets to list at a time. Defaults to 100.");
	}
	
	/**
	 * Lists the current namespace, using pagination.
	 */
	@Override
	@SneakyThrows
	public final String execute(Shell shell, String cmd, String[] args, PrintStream pOut) {
		int idx = 1;
		// -1 marks size as not given, so no size element is sent at all; an explicit 0 passes
		// validation and is sent.
		int size = -1;
		
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				
				if (arg.equals("-idx")) {
					// Each option consumes the following argument as its value; if the option is
					// the last argument, i reaches args.length and the command fails.
					i++;
					
					if (i == args.length) {
						throw new Exception("Missing argument for -idx option");
					}
					
					String idxStr = args[i];
					
					try {
						idx = Integer.parseInt(idxStr);
					} catch (Throwable t) {
						throw new Exception("Expected integer argument for -idx option. Found: " + idxStr);
					}
					
					// The cursor is one-based, so 0 and negatives are rejected here, while -size
					// accepts 0.
					if (idx <= 0) {
						throw new Exception("Invalid idx. Must be greater than or equal to one.");
					}
				} else if (arg.equals("-size")) {
					i++;
					
					if (i == args.length) {
						throw new Exception("Missing argument for -size option");
					}
					
					String sizeStr = args[i];
					
					try {
						size = Integer.parseInt(sizeStr);
					} catch (Throwable t) {
						throw new Exception("Expected integer argument for -size option. Found: " + sizeStr);
					}
					
					if (size < 0) {
						throw new Exception("Invalid size. Must be greater than or equal to zero");
					}
				} else {
					// Anything that is not one of the two options, including a bare namespace
					// name, is rejected.
					throw new Exception("Invalid argument: " + arg);
				}
			}
		}
		
		String namespace = this.context.namespace;
		
		StringXmlWriter params = WriterPool.acquire();
		
		try {
			params.writeTextElement("namespace", null, namespace);
			params.writeTextElement("assets", null, "yes");
			
			params.writeIntElement("idx", idx);
			
			if (size != -1) {
				params.writeIntElement("size", size);
			}
			
			params.writeTextElement("action", null, "get-name");
			
			XmlElement ls = this.context.connection.invoke(null, "asset.namespace.list", params.getResult(), null, null, null);
			
			TreePrinter p = new TreePrinter(pOut);
			
			p.dump(ls);
		} finally {
			WriterPool.release(params);
		}
		
		return null;
	}
}
