package arc.shell;

import app.ScriptStack;
import app.GrowableByteArrayStream;

import java.io.PrintStream;

/**
 * Thrown when a script fails. The message starts with the script stack from the interpreter.
 */
public class Shell$ExScriptExecute extends Exception {

    public Shell$ExScriptExecute(ScriptStack tclStream, Throwable ex) {
        // The message carries the full printed stack trace of ex, plus that of its direct cause.
        super(format(tclStream, ex));
    }

    /**
     * Constructs the exception.
     *
     * @param tclStream originator of the event
     * @param text error message
     */
    public Shell$ExScriptExecute(ScriptStack tclStream, String text) {
        // The stack is shown through its toString.
        super("executing script: " + tclStream + ": " + text);
    }

    /**
     * Formats a java exception text.
     */
    private static String format(ScriptStack tclStream, Throwable ex) {

        StringBuilder sb = new StringBuilder(
            "executing script: " + tclStream + ": ");

        GrowableByteArrayStream stream =
            new GrowableByteArrayStream(1024);

        PrintStream ps = new PrintStream(stream);

        ex.printStackTrace(ps);

        Throwable cause = ex.getCause();
        if ( cause != null ) {
            ps.println("Caused by:");
            cause.printStackTrace(ps);
            cause.getCause();
        }

        return sb.append(stream.toString()).toString();
    }
}
