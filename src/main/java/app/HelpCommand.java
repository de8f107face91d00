package app;

import arc.shell.ExUnknownCommand;
import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Iterator;

/*
 * Implements the shell help command: "help" lists the command names, "help <command>" prints that
 * command's help.
 */
public final class HelpCommand implements CommandNode {

    public final void printHelp(PrintStream out) {
        out.println("help: ");
        out.println("\tsynopsis:");
        out.println("\t\tLists the commands, or prints the help of the given command.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t<command>  [optional] The command to describe.");
    }

    /**
     * Every command with help has a public printHelp(PrintStream), whether or not its class
     * declares CommandHelp, so it is looked up by name.
     */
    @SneakyThrows
    public final String execute(Shell shell, String cmd, String[] args, PrintStream out) {
        if (args == null || args.length == 0) {
            for (Iterator i = shell.commands.keySet().iterator(); i.hasNext();) {
                out.println("  " + i.next());
            }
            return null;
        }
        Object command = shell.commands.get(args[0]);
        if (command == null) {
            throw new ExUnknownCommand(args[0]);
        }
        Method printHelp;
        try {
            printHelp = command.getClass().getMethod("printHelp", PrintStream.class);
        } catch (NoSuchMethodException e) {
            out.println("No help for '" + args[0] + "'.");
            return null;
        }
        printHelp.setAccessible(true);
        printHelp.invoke(command, out);
        return null;
    }
}
