/*
 * Implements the shell's try command. execute parses argv into a body script, an ordered list of
 * CatchClause objects and an optional finally script, then runs the body. Failures are dispatched
 * by kind. Java throwables go to handleThrowable, including those carried by ExTclPassthrough and
 * Tcl error completions, and it matches clauses by class hierarchy. ErrorInfo instances go to
 * handleErrorInfo, which matches by error code, aliases and the codes of the parent chain. Both
 * handlers run at most one catch script, then the finally script, then rethrow. Non-error Tcl
 * completions skip the catch clauses but still run finally.
 */
package arc;

import app.Command;
import arc.shell.Shell;
import arc.shell.Shell.ExTclPassthrough;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import tcl.lang.TCL;
import tcl.lang.TclException;

/**
 * Command class that implements exception handling
 */
public final class TryCommand implements Command
{
    /**
     * The three usage errors are single instances created once when the class loads, and every
     * throw reuses the same object.
     */
    private static final Exception argError =
        new Exception("Invalid number of arguments. Expected 'try { script } ?catch { exception ?type? ?msg? ?trace? } { script }? ?finally { script }?'");

    private static final Exception catchError =
        new Exception("catch clause error. Expected 'catch { exception var } { script }");

    private static final Exception finallyError =
        new Exception("finally clause error. Expected 'finally { script }'");

    public TryCommand() {}

    public final void printHelp(PrintStream ps)
    {
        ps.println("Exception control block. Usage 'try { script } ?catch { exception ?type? ?msg? ?trace? } { script }? ?finally { script }?'");
    }

    /**
     * argv[0] is the body, followed by "catch" spec script groups and an optional "finally"
     * script, e.g. {body, "catch", "IOException e m t", handler, "finally", cleanup}.
     */
    public final String execute(Shell shell, String name, String[] argv, PrintStream ps)
    throws Exception
    {
        // The smallest valid form is the body plus one keyword and its script.
        if(argv == null || argv.length < 3) throw argError;
        String script = argv[0], fin = null;
        String type, var_ex, var_mesg, var_trace;
        Vector catches = new Vector();

        for(int i = 1; i < argv.length; ) {

            String word = argv[i++];
            // "catch" is matched ignoring case, while "finally" below must be exactly lowercase.
            if (word.equalsIgnoreCase("catch")) {

                if(i < argv.length) {
                    word = argv[i++];
                } else {
                    throw argError;
                }

                // break into tokens -------------------------------------------
                StringTokenizer st = new StringTokenizer(word);
                // The spec is split on whitespace. The first token is the type, and the optional
                // next three are the variables for the exception name, the message and the trace.
                // Tokens beyond four are ignored.
                if(st.hasMoreTokens())
                    type = st.nextToken();
                else
                    throw catchError;

                if(st.hasMoreTokens())
                    var_ex = st.nextToken();
                else
                    var_ex = null;

                if(st.hasMoreTokens())
                    var_mesg = st.nextToken();
                else
                    var_mesg = null;

                if(st.hasMoreTokens())
                    var_trace = st.nextToken();
                else
                    var_trace = null;

                // Every catch spec must be followed by its handler script.
                if(i < argv.length) {
                    word = argv[i++];
                } else
                    throw catchError;

                // create catch...
                catches.add(new CatchClause(type, var_ex, var_mesg, var_trace, word));

            } else if(word.equals("finally")) {
                if(i < argv.length) {
                    word = argv[i++];
                } else {
                    throw finallyError;
                }
                fin = word;
                // finally must be the last group, so anything after its script is a usage error.
                if(i < argv.length) throw argError;
            }
        }

        // run the script and catch any exceptions...
        try {

            // The finally script runs after this block only when the script completes normally,
            // so the catch clauses never see its exceptions. On an exception, the handlers below
            // run it after the catch.
            shell.executeScript(script);

        } catch (ExTclPassthrough ext) {
            // The wrapped throwable is unwrapped and matched by its own class, not as a
            // passthrough.
            handleThrowable(shell, ext.getThrowable(), catches, fin);
            return null;

        } catch(TclException tcle) {
            // Only TCL.ERROR completions are offered to the catch clauses. Any other completion
            // (return, break, continue) runs the finally script and is passed on.
            if(tcle.getCompletionCode() == TCL.ERROR) {
                handleThrowable(shell, tcle, catches, fin);
                return null;
            }
            if(fin != null) {
                // The completion's result (e.g. a return value) stays after the finally script.
                String result = shell.interp.getResult().toString();
                shell.executeScript(fin);
                shell.interp.setResult(result);
            }
            // The same TclException is rethrown, so return, break and continue still reach the
            // enclosing construct.
            throw tcle;

        } catch(Throwable th) {
            // ErrorInfo instances are matched by code names rather than by Java class.
            if(th instanceof ErrorInfo) {
                handleErrorInfo(shell, th, (ErrorInfo)th, catches, fin);
            } else {
                handleThrowable(shell, th, catches, fin);
            }
            return null;
        }

        // run finally clause
        if(fin != null) {
            shell.executeScript(fin);
        }

        return null;
    }

    /**
     * At most one clause runs: the first one in declaration order whose type matches the class or
     * a superclass. What the catch script throws, an error or a non-error completion, is held
     * until finally has run and is then thrown. A throwable that no clause catches is rethrown
     * after finally.
     */
    private static void handleThrowable(Shell shell, Throwable th, Vector catches, String fin)
        throws Exception
    {
        boolean was_caught = false;
        CatchClause cc;
        Class thclz;
        Exception toss = null;
        for(int i = 0; i < catches.size(); i++) {
            cc = (CatchClause)catches.get(i);
            // The class name passed to the clause becomes the value of its exception variable,
            // e.g. "java.io.IOException".
            thclz = th.getClass();
            if(CatchClause.matchesClass(cc.type, thclz)) {
                try {
                    was_caught = true;
                    cc.runCatch(shell, th, thclz.getName(),
                                th.getMessage(), ExceptionWrapper.traceOf(th));
                } catch(Exception e) {
                    // The catch script's exception is kept instead of propagating at once, so the
                    // finally script still runs first.
                    toss = e;
                }
                break;
            }
        }

        if(fin != null) shell.executeScript(fin);
        if(toss != null) throw toss;
        if(!was_caught) {
            // An unhandled throwable is rethrown with its original type, Error or Exception.
            if(th instanceof Error) throw (Error)th;
            throw (Exception)th;
        }
    }

    private static void handleErrorInfo(Shell shell, Throwable th, ErrorInfo einfo, Vector catches, String fin) throws Exception
    {
        boolean was_caught = false;
        CatchClause cc;
        Exception toss = null;
        for(int i = 0; i < catches.size(); i++) {
            cc = (CatchClause)catches.get(i);

            boolean match = false;
            Collection coll;
            Iterator iter;
            // Names are tried in this order: the info's own code, then its aliases, then the codes
            // and aliases of every ancestor. The first clause that matches any of them wins. With
            // code "io.NotFound" and parent code "io.Error", the clause "Error" matches through
            // the parent's simple name.
            if(cc.matches(einfo.getCode())) {
                match = true;
            } else {
                if((coll = einfo.getAliases()) != null) {
                    for(iter = coll.iterator(); iter.hasNext(); ) {
                        if(cc.matches((String)iter.next())) {
                            match = true;
                            break;
                        }
                    }
                }
                if(!match && (coll = collectNames(null, einfo.getParent())) != null) {
                    for(iter = coll.iterator(); iter.hasNext(); ) {
                        if(cc.matches((String)iter.next())) {
                            match = true;
                            break;
                        }
                    }
                }
            }

            if(match) {
                try {
                    was_caught = true;
                    // The error code stands in for the class name as the exception variable's
                    // value, and the message and trace come from the ErrorInfo.
                    cc.runCatch(shell, th, einfo.getCode(),
                            einfo.getMessage(), einfo.getTrace());
                } catch(Exception e) {
                    toss = e;
                }
                break;
            }
        }

        if(fin != null) shell.executeScript(fin);

        if(toss != null) throw toss;

        if(!was_caught) {
            if(th instanceof Error) throw (Error)th;
            throw (Exception)th;
        }
    }

    /**
     * Recursively appends each ancestor's code followed by its aliases, from einfo upward. For
     * parent P with alias A and grandparent G, the result is [P, A, G]. Called with a null einfo
     * and a null collection, it returns null.
     */
    private static Collection collectNames(Collection coll, ErrorInfo einfo)
    {
        if(einfo == null)
            return coll;
        else if(coll == null)
            coll = new Vector();
        coll.add(einfo.getCode());

        Collection col;
        if((col = einfo.getAliases()) != null)
            coll.addAll(col);

        return collectNames(coll, einfo.getParent());
    }
}
