package app;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;

/**
 * A server service as a command of the completion table: it carries the service's definition, so
 * that arguments can be completed, and runs through the command the shell registered for it.
 */
public final class ServiceCommand implements CommandNode {

	private final ServiceDescription definition;

	private final Command delegate;

	public ServiceCommand(ServiceDescription definition, Command delegate) {
		this.definition = definition;
		this.delegate = delegate;
	}

	public final ServiceDescription getDefinition() {
		return definition;
	}

	@Override
	public final void printHelp(PrintStream out) {
		out.println(definition.name + ": ");
		out.println("\t" + definition.description);
	}

	@Override
	@SneakyThrows
	public final String execute(Shell shell, String name, String[] args, PrintStream out) {
		return delegate.execute(shell, name, args, out);
	}
}
