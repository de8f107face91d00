/*
 * Holds one parsed catch clause of a try command: the exception type it accepts, optional names of
 * the variables that receive the exception name, message and trace, and the handler script.
 * runCatch registers the clause as the shell's "throw" command and stores the throwable in
 * pending. It then sets the variables and runs the script. A "throw" inside that script reaches
 * execute, which either rethrows the stored throwable or raises a new Exception. Type names match
 * when they are equal in full or after the last dot.
 */
package arc;

import app.Command;
import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Vector;

/**
 * A pseudo command class that handles 'catch' clauses
 */
final class CatchClause implements Command
{
    String type;
    private String varName;
    private String messageVar;
    private String traceVar;
    private String script;
    /**
     * The throwable being handled, set by runCatch just before the script runs so that a "throw"
     * inside the script can rethrow it.
     */
    private Throwable pending;

    public CatchClause(String a_type, String a_var, String a_msg,
                       String a_trace, String a_script)
    {
        type = a_type;
        varName = a_var;
        messageVar = a_msg;
        traceVar = a_trace;
        script = a_script;
        pending = null;
    }

    /**
     * Names match when they are equal or have the same part after the last dot, so
     * "java.io.IOException" matches "IOException".
     */
    public final boolean matches(String other_type)
    {
        if(type.equals(other_type))
            return true;

        if(simpleName(type).equals(simpleName(other_type)))
            return true;

        return false;
    }

    public final void runCatch(Shell shell, Throwable th,
                               String exName, String msg, String trace)
    throws Exception
    {
        // The throw command is registered before the script runs, so the handler script can call
        // it.
        shell.commands.put("throw", this);
        shell.interp.createCommand("throw", shell.cmdHandler);
        if(shell.history == null)
            shell.history = new Vector();
        shell.history.add("throw");

        pending = th;
        if(varName != null)
            shell.setVariable(varName, exName);

        if(messageVar != null) {
            // A null message becomes "", so the variable is still set whenever a message variable
            // was named.
            if(msg == null) msg = "";
            shell.setVariable(messageVar, msg);
        }

        if(traceVar != null) {
            if(trace == null) trace = "";
            shell.setVariable(traceVar, trace);
        }

        shell.executeScript(script);
    }

    public final String execute(Shell shell, String name, String[] argv, PrintStream ps)
    throws Exception
    {
        if(name.equalsIgnoreCase("throw")) {
            if(argv == null || argv.length != 1)
                throw new Exception("throw: invalid usage: expect 'throw <var name>' or 'throw <error message>");
            // The argument is compared with the variable name ignoring case. With clause spec
            // "IOException ex", "throw ex" rethrows the original throwable, while "throw oops"
            // throws new Exception("oops").
            if(varName != null && argv[0].equalsIgnoreCase(varName)) {
                // An Error is rethrown as an Error; anything else is cast to Exception.
                if(pending instanceof Error) throw (Error)pending;
                throw (Exception)pending;
            } else
                throw new Exception(argv[0]);
        }
        return "";
    }

    // compares a class name with a class
    static boolean matchesClass(final String name, Class clz)
    {
        String clzname = clz.getName();
        // Walks up the superclass chain and tests the full or simple name at each level. With name
        // "Exception" and FileNotFoundException, the walk goes FileNotFoundException, then
        // IOException, then Exception, which matches. The walk stops with false at Throwable or
        // when no superclass remains.
        while(!name.equals(clzname)) {
            if(simpleName(name).equals(simpleName(clzname)))
                return true;
            else if(clz.equals(Throwable.class))
                return false;
            if((clz = clz.getSuperclass()) == null)
                return false;
            clzname = clz.getName();
        }
        return true;
    }

    private static String simpleName(final String str)
    {
        // Returns the text after the last dot, e.g. "a.b.C" gives "C". A string without a dot is
        // returned whole.
        int dotpos = str.lastIndexOf('.');
        if(dotpos == -1)
            return str;
        else
            return str.substring(dotpos+1);
    }
}
