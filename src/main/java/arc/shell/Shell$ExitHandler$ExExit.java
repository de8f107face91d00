package arc.shell;

/**
 * Thrown by a command to stop without reporting an error.
 */
public class Shell$ExitHandler$ExExit extends Throwable {
    /**
     * Shell$TclCmdHandler catches this, reports no error and leaves the TCL result as it was.
     */
    public Shell$ExitHandler$ExExit(){}
}
