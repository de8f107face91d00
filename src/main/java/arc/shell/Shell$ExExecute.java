package arc.shell;

/**
 * Thrown when a command or script fails to execute.
 */
public class Shell$ExExecute extends Exception {

    /**
     * Constructs the exception.
     *
     * @param command command or script that was executing
     * @param text error message
     */
    public Shell$ExExecute(String command, String text) {
        // For example, command "set a" and text "boom" give "executing 'set a': boom".
        super("executing '" + command + "': " + text);
    }
}
