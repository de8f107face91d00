package arc.shell;

/**
 * Thrown when a command name is not in the command table.
 */
public class ExUnknownCommand extends RuntimeException {

    public ExUnknownCommand(String command) {
        super("command '" + command + "' is unknown");
    }
}
