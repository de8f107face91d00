package arc.shell;

/**
 * A syntax error.
 */
public class ShellSyntax$ExSyntax extends Exception {

    /**
     * Constructs the exception.
     *
     * @param command command that has the error
     * @param position position of current token
     * @param text a custom message
     */
    public ShellSyntax$ExSyntax(String command, int position, String text) {
        super(describe(command, position, text));
    }

    /**
     * Returns a formatted message.
     *
     * @param command command line
     * @param pos current position
     * @param text error clue
     *
     * @return formatted error message
     */
    private static String describe(String command, int pos, String text) {

        // The message shows the command up to the failing position. For example ":a -x" at
        // position 3 gives ":a  ... ".
        command = command.substring(0, pos) + " ... ";
        return "syntax error in arguments '" + command + "' :" + text;
    }
}
