package arc.shell;

import app.TclInterp;
import app.TclCommand;
import app.TclValue;
import app.Command;

/**
 * Passes TCL command invocations to the shell's registered Java commands.
 * An unknown command is reported as an error.
 */
public class Shell$TclCmdHandler implements TclCommand {

    private Shell shell;

    Shell$TclCmdHandler(Shell parent) {
        this.shell = parent;
    }

    /**
     * All TCL commands registered by the shell are routed here.
     */
    public final void invoke( TclInterp tcl, TclValue [] args )
        throws Shell$ExTclPassthrough {

        // args[0] is the name as invoked. Commands get null, not an empty array, when there are no
        // arguments.
        String name = args[0].toString();
        String[] arguments = null;

        if ( args.length > 1 ) {
            arguments = new String[ args.length - 1 ];

            for (int i=1; i < args.length; i++) {
                arguments[i-1] = args[i].toString();
            }
        }

        // find the Java command
        Command command = (Command) this.shell.commands.get(name);

        if ( command == null ) {

            // Wrapped so that evaluateStream reports it like any other command failure.
            throw new Shell$ExTclPassthrough(
                new Exception("command '" + name + "' is unknown"));
        }

        try {

            String ret = command.execute(shell, name, arguments, shell.out);

            // The returned string becomes the TCL result of the command.
            shell.interp.setResult(ret);
        }
        catch ( Shell$ExitHandler$ExExit ex ) {

        }
        catch ( Throwable ex ) {

            // Every other failure is wrapped, so evaluateStream and executeScript can unwrap the
            // original.
            throw new Shell$ExTclPassthrough(ex);
        }
    }
}
