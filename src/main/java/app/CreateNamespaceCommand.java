/*
 * Implements the mkns shell command. It takes the last argument as a namespace name and resolves
 * it against the session's current namespace unless it begins with '/'. It then normalizes the
 * path and asks the server to create it through asset.namespace.create. The XML parameter writer
 * is borrowed from WriterPool and released in a finally block, even if the call fails.
 */
package app;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;

/**
 * Defines a command for creating namespaces in the server (from the command-line).
 */
public final class CreateNamespaceCommand implements CommandNode {
	/**
	 * The command-line client instance that method implementations use to communicate with the server.
	 */
	private SessionContext context;
	
	public CreateNamespaceCommand(SessionContext session) {
		this.context = session;
	}
	
	@Override
	public final void printHelp(PrintStream pOut) {
		pOut.println("mkns: ");
		pOut.println("\tsynopsis:");
		pOut.println("\t\tCreates a namespace in the current namespace/directory.");
		pOut.println();
		pOut.println("\tusage:");
		pOut.println("\t\tmkns <name>");
		pOut.println();
		pOut.println("\targuments:");
		pOut.println("\t\t<name> The name of the namespace.");
	}
	
	@Override
	@SneakyThrows
	public final String execute(Shell shell, String cmd, String[] args, PrintStream pOut) {
		String name = null;
		
		if (args != null) {
			// Every argument overwrites name, so only the last one counts; 'mkns a b' creates b.
			for (int i = 0; i < args.length; i++) {
				name = args[i];
			}
		}
		
		if (name == null) {
			throw new Exception("Missing namespace name");
		}
		
		String tmp = name;
		
		// Relative names are joined to the current namespace with '/', e.g. current '/projects'
		// and name 'x' give '/projects/x'.
		if (!tmp.startsWith("/")) {
			tmp = this.context.namespace + "/" + tmp;
		}
		
		String namespace = PathUtils.normalizePath(tmp, "/", ".", "..");
		
		StringXmlWriter params = WriterPool.acquire();
		
		try {
			params.writeTextElement("namespace", null, namespace);
			this.context.connection.invoke(null, "asset.namespace.create", params.getResult(), null, null, null);
		} finally {
			WriterPool.release(params);
		}
		
		return null;
	}
}
