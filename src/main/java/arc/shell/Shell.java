package arc.shell;

import app.ScriptStack;
import app.ScriptEntry;
import app.TclInterp;
import app.Handler;
import app.ScriptError;
import app.Command;
import app.VariableAssignment;
import app.StreamCopier;
import app.GrowableByteArrayStream;
import app.ArchiveEntryStream;
import app.ConnectionListener;
import app.XsltLoader;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Shell that evaluates TCL scripts with registered Java commands and keeps
 * track of the variables a script sets, so they can be restored or removed
 * when the script finishes.
 */
public class Shell extends ShellSyntax implements Handler {

    /** tcl interpreter */
    public TclInterp interp;

    /** console output stream */
    public PrintStream out;

    /** registered commands by name */
    public Map commands = new TreeMap();

    /**
     * Stack of variable scopes, one level per nested script evaluation.
     * Every level is a list of VariableAssignment items recorded when a
     * variable is first set during that evaluation. When the evaluation
     * finishes, a variable whose recorded value is null is unset, otherwise
     * it is set back to the recorded value.
     */
    private Stack scopeStack = new Stack();

    /**
     * Whether variable changes are recorded. Cleared while the shell sets
     * variables itself, e.g. when restoring a value.
     */
    private boolean recording = true;

    /** handler of tcl commands. Registered with the commands for
     * processing by tcl. */
    public Shell.TclCmdHandler cmdHandler;

    private ConnectionListener pendingResult = null;

    public XsltLoader handler = null;

    public Vector history = null;

    public boolean echoEnabled = true;

    /**
     * Constructs the shell and its TCL interpreter.
     *
     * @param out stream to use for all process's output
     */
    public Shell(PrintStream out) {
        // The shell registers itself as the variable handler, so every variable the interpreter
        // sets reaches handle() and can be recorded in the open scope.
        interp = new TclInterp();
        interp.setVariableHandler(this);
        // One handler instance serves every registered name. It looks the name up in commands on
        // each call, so commands registered later need no new handler.
        cmdHandler = new Shell.TclCmdHandler(this);
        this.out = out;
    }

    /**
     * Registers the specified command. This allows using new command through
     * the top shell.
     *
     * @param name name to associate with the command
     * @param cmd command to register
     */
    public final void registerCommand(String name, Command cmd) {
        // Registering a name again replaces the earlier Command. The TCL command keeps pointing at
        // the same shared handler.
        commands.put(name, cmd);
        interp.createCommand(name, cmdHandler);
    }

    /**
     * Registers multiple commands. It calls registerCommand() for every key-value
     * pair in specified map.
     *
     * @param commands map of (name + Command) pairs
     */
    public final void registerCommands(Map commands) {
        // Keys must be Strings and values Commands. A bad entry throws ClassCastException, and
        // entries handled before it stay registered.
        Iterator itr = commands.entrySet().iterator();
        Map.Entry entry;

        while (itr.hasNext()) {
            entry = (Map.Entry) itr.next();
            registerCommand((String) entry.getKey(), (Command) entry.getValue());
        }
    }

    /**
     * Evaluates a script with variable restoring enabled. The variables
     * map is not passed on.
     *
     * @param tcl script name
     * @param entry stream to read the script from
     * @param variables not used
     *
     * @return result of evaluateStream()
     */
    public final String evaluate(String tcl, ArchiveEntryStream entry, Map variables) {
        // Variables set by the script are always restored or unset here, and nothing is read back
        // into the caller's map.
        return evaluateStream(tcl, entry, true, null);
    }

    /**
     * Evaluates a TCL script read from a stream in a new variable scope.
     *
     * @param tcl script name
     * @param entry stream to read the script from
     * @param restore whether variables set by the script are restored or
     * unset when it finishes
     * @param variables if not null, its keys are read back from the
     * interpreter into it
     *
     * @return result of the evaluation
     */
    public final String evaluateStream(String tcl, ArchiveEntryStream entry, boolean restore, Map variables) {
        try {

            String ret;

            // copy data to a local buffer
            GrowableByteArrayStream tclStream = new GrowableByteArrayStream((int) entry.getSize());

            // The whole script is buffered before any scope is pushed, so a failing read leaves
            // scopeStack unchanged.
            StreamCopier.copy(entry, tclStream, entry.getSize());

            // push variable scope
            List vars = new ArrayList();
            // Every script evaluation gets its own level. The finally below pops it on every exit
            // path, so nested evaluations stay balanced.
            scopeStack.push(vars);

            // declare tcl source object
            interp.getScripts().frames.push(new ScriptEntry(tcl, true));

            try {

                // The name parameter is reused for the script text. The name is only needed for
                // the ScriptEntry pushed above.
                tcl = tclStream.toText();

                try {

                    // Variables set during evaluation go through handle() and are recorded in the
                    // level pushed above.
                    interp.eval(tcl);

                    ret = interp.getResult().toString();

                    // Values are read back before the finally restores them, so the map gets what
                    // the script left.
                    if ( variables != null )
                        fetchVariables(variables);
                }
                catch ( Shell.ExTclPassthrough ex ) {
                    // Command failures arrive wrapped by Shell.TclCmdHandler. An existing
                    // ExScriptExecute is rethrown unchanged, a TclException becomes a result or an
                    // error, a ScriptError keeps only its script message, and anything else keeps
                    // its stack trace.
                    if ((ex.getWrapped() instanceof Shell.ExScriptExecute))
                        throw (Shell.ExScriptExecute) ex.getWrapped() ;
                    else if (ex.getWrapped() instanceof TclException) {
                        // If toScriptError throws, variables are not fetched.
                        String result = toScriptError( (TclException) ex.getWrapped());
                        if ( variables != null )
                            fetchVariables(variables);
                        return result;
                    }
                    else if (ex.getWrapped() instanceof ScriptError) {
                        ScriptError js = (ScriptError) ex.getWrapped();
                        throw new Shell.ExScriptExecute(
                            interp.getScriptTrace(), js.getScriptMessage() );
                    }

                    throw new Shell.ExScriptExecute(
                        interp.getScriptTrace(), ex.getWrapped());
                }
                catch ( TclException ex) {
                    String result = toScriptError(ex);
                    if ( variables != null )
                        fetchVariables(variables);
                    return result;
                }
            }
            finally {
                // Both steps run even when evaluation throws. popScope sets values with recording
                // off, so restoring adds nothing to the remaining levels.
                interp.getScripts().popFrame();
                popScope(restore);
            }

            return ret;
        }
        catch ( Throwable thrown ) {
            // Checked exceptions such as Shell.ExScriptExecute leave undeclared. Callers must
            // catch Exception or Throwable, because javac rejects a catch of an undeclared checked
            // type.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Converts a TCL exception to a result or a script error.
     */
    private String toScriptError( TclException ex )
        throws Shell.ExScriptExecute {

        // Code 1 always becomes a Shell.ExScriptExecute. The message comes from the exception, or
        // else from the interpreter result.
        if (ex.getCompletionCode() == TCL.ERROR) {

            String msg = ex.getMessage();

            if ( msg == null ) {

                // read the last error text
                msg = interp.getResult().toString();
            }

            try {

                // errorInfo is appended when it can be read. A failure to read it is ignored so
                // the original message is still reported.
                TclObject ei = interp.getVar("errorInfo", TCL.GLOBAL_ONLY);

                if ( ei != null ) {
                    msg += "\n[tcl stack]: " + ei.toString();
                }
            }
            catch ( Throwable nonProcessed ) {
            }

            throw new Shell.ExScriptExecute(
                interp.getScriptTrace(), msg);
        }
        // a return
        else if ( ex.getCompletionCode() == TCL.RETURN ) {

            // A return whose interpreter returnCode is 1 is reported as an error with the result.
            if ( interp.getReturnCode() == TCL.ERROR ) {

                String msg = interp.getResult().toString();
                if ( msg == null || msg.length() == 0 )
                    msg = interp.getResult().toString();

                try {

                    TclObject ei = interp.getVar("errorInfo", TCL.GLOBAL_ONLY);

                    if ( ei != null ) {
                        msg += "\n[tcl stack]: " + ei.toString();
                    }
                }
                catch ( Throwable nonProcessed ) {
                }

                throw new Shell.ExScriptExecute(
                    interp.getScriptTrace(), msg);
            }
            else
                // if this is an uncaught return, consider the script succeeded
                return interp.getResult().toString();
        }

        // simple return
        return interp.getResult().toString();
    }

    /**
     * Executes a TCL script.
     *
     * @param script TCL script to execute
     *
     * @return result of execution
     *
     * @throws Shell.ExExecute if execution error occurs
     */
    public final String executeScript(String script) throws TclException {
        try {

            try {
                // No scope is pushed here. Variables set by this script are recorded in the
                // current top level, or not at all when no evaluation is open.
                interp.eval(script);
            }
            catch ( Shell.ExTclPassthrough ex ) {
                // The wrapped throwable is rethrown as is, with no script trace added.
                throw ex.getWrapped();
            }
            catch ( TclException ex) {

                if (ex.getCompletionCode() == TCL.ERROR ) {

                    String msg = ex.getMessage();

                    if ( msg == null ) {

                        // read the last error text
                        msg = interp.getResult().toString();
                    }

                    try {

                        TclObject ei = interp.getVar("errorInfo", TCL.GLOBAL_ONLY);

                        if ( ei != null ) {
                            msg += "\n[tcl stack]: " + ei.toString();
                        }
                    }
                    catch ( Throwable nonProcessed ) {
                    }

                    throw new Shell.ExExecute(
                        script, msg);
                }

                // Codes other than 1 are rethrown rather than returned as a result.
                throw ex;
            }

            return interp.getResult().toString();
        }
        catch ( Throwable thrown ) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true if specified variable exists in the shell's
     * runtime
     *
     * @param var name of tcl variable
     */
    public final boolean variableExists(String var) {
        try {
            // Any failure, or a null value, counts as the variable not existing.
            TclObject result = interp.getVar(var, TCL.LEAVE_ERR_MSG);

            if ( result != null )
                return true;
        }
        catch ( Throwable ignored ) {}

        return false;
    }

    /**
     * Returns a variable value.
     *
     * @param var name of tcl variable
     */
    public final String getVariable(String var) {
        try {
            try {
                // A null from getVar becomes a NullPointerException here and is reported like any
                // other failure.
                return interp.getVar(var, 0).toString();
            }
            catch ( Throwable ex ) {

                String msg = ex.getMessage();
                if ( msg == null )
                    msg = interp.getResult().toString();

                throw new Exception(
                    "Failed to get TCL variable " + var + ": " + msg);
            }
        }
        catch ( Throwable thrown ) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Sets variables values. The keys represent variable names.
     *
     * @param vars variables to set
     */
    public final void setVariables(Map vars) {

        if (vars == null)
            return;

        Iterator itrKeys = vars.keySet().iterator();
        String key;

        while (itrKeys.hasNext()) {
            key = (String) itrKeys.next();

            // Values must be Strings. Each set goes through handle(), so it is recorded like a set
            // made by the script.
            setVariable(key, (String) vars.get(key));
        }
    }


    /**
     * Sets a TCL variable.
     *
     * @param var variable name
     * @param value new value
     */
    public final void setVariable( String var, String value ) {
        try {

            TclObject tclValue = TclString.newInstance(value);
            try {
                interp.setIndexedVar(var, null, tclValue, 0);
            }
            catch ( Throwable ex) {

                String msg = ex.getMessage();
                if ( msg == null )
                    msg = interp.getResult().toString();

                throw new Exception(
                    "Failed to set TCL variable " + var + " to \"" + value +"\": " + msg);
            }
        }
        catch ( Throwable thrown ) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets a TCL variable or one of its elements without recording the
     * change in the current scope.
     *
     * @param var name of the variable
     * @param index index of the variable
     * @param value value to set
     */
    private void setVariableUnrecorded(String var, String index, String value) {
        try {

            TclObject tclValue = TclString.newInstance(value);

            // as we restore original value we just ignore that case
            this.recording = false;

            try {
                interp.setIndexedVar(var, index, tclValue, 0);
            }
            catch ( Throwable ex) {

                String msg = ex.getMessage();
                if ( msg == null )
                    msg = interp.getResult().toString();

                throw new Exception(
                    "Failed to set TCL variable " + var + " to \"" + tclValue +"\": " + msg);
            }
            finally {
                this.recording = true;
            }
        }
        catch ( Throwable thrown ) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Invoked whenever a variable is set.
     */
    public final void handle( String name, String index, TclObject value ) {

        // Sets made while recording is off, or outside any evaluation, are never tracked.
        if ( !recording )
            return;

        // Only the first set of a name and index on the top level is kept, so later sets never
        // overwrite the recorded value.
        if ( !scopeStack.isEmpty()  ) {

            boolean exists = false;

            // get the deepest level
            List level = (List) scopeStack.peek();

            // look if it exist
            for ( int i =0; i < level.size(); i++ ) {

                VariableAssignment si = (VariableAssignment) level.get(i);

                // first compare names
                if ( si.name.equals(name) ) {

                    // if si.index is null, we are looking for the same also
                    if ( index == null ) {
                        // A whole-variable entry and an element entry of the same name are
                        // distinct. A null index matches only a null index.
                        if ( si.index == null )
                            exists = true;
                    }
                    // si.index is not null, allow only same indices to match
                    else if ( si.index != null ) {
                        if (si.index.equals(index))
                            exists = true;
                    }

                    if ( exists )
                        break;
                }
            }

            // create an item if the variable is not yet recorded on the
            // current level
            if ( !exists ) {

                // add a new item
                VariableAssignment si = new VariableAssignment();

                si.name = name;
                si.index = index;

                if ( value == null ) {
                    si.value = null;
                }
                else
                    si.value = value.toString();

                level.add(si);
            }
        }
    }

    /**
     * Unsets a variable, ignoring any error.
     */
    private void unsetVariableQuietly( String name, String index ) {

        try {
            // Errors are ignored, for example when the variable is already gone.
            interp.unsetVar(name, index, 0);
        }
        catch ( Throwable ex ) {
        }
    }

    /**
     * Loads variables values from the interpreter.
     *
     * @param vars variables to read
     */
    private void fetchVariables(Map vars) {

        if ( vars == null )
            return;

        Iterator itrKeys = vars.keySet().iterator();
        String key;

        while (itrKeys.hasNext()) {
            key = (String) itrKeys.next();

            // Replacing values of existing keys is not a structural change, so iterating keySet
            // does not fail. A failing key stops the loop and leaves the later keys unchanged.
            vars.put(key, getVariable(key));
        }
    }

    /**
     * Sets a variable without recording it in the current scope. The first
     * item recorded for this name on the current level is dropped, so the
     * variable is not restored when the scope is closed.
     *
     * @param name variable name
     * @param value variable value
     */
    public final void setLocalVariable(String name, String value) {

        if ( !scopeStack.isEmpty()  ) {

            // get the deepest level
            List level = (List) scopeStack.peek();

            // look if it exist
            for ( int i =0; i < level.size(); i++ ) {

                VariableAssignment si = (VariableAssignment) level.get(i);

                // first compare names
                if ( !si.name.equals(name) )
                    continue;

                // Only the first entry with this name is dropped, whatever its index. Element
                // entries after it stay and are still restored.
                level.remove(i);
                break;
            }
        }

        // The value is set without being recorded, so closing this level leaves it in place. Outer
        // levels may still restore it when they close.
        setVariableUnrecorded(name, null, value);
    }

    /**
     * Pops a scope, invoked when closing a level.
     *
     * @param restore whether to restore variables; if set to false, variables
     * that were affected by the scope won't be changed
     */
    private void popScope(boolean restore) {

        Set ownValuesToCheck = null;

        // The level is popped first, so the check below only sees the levels that remain.
        List scope = (List) scopeStack.pop();

        if ( restore ) {

            VariableAssignment item;

            for ( int i=0; i < scope.size(); i++ ) {

                item = (VariableAssignment) scope.get(i);

                //
                // null item just destroy
                //
                if ( item.value == null ) {

                    unsetVariableQuietly(item.name, item.index);

                    // an element of an array variable: check later whether
                    // the whole variable is still needed
                    if ( item.index == null )
                        continue;

                    if ( ownValuesToCheck == null )
                        ownValuesToCheck = new HashSet();

                    ownValuesToCheck.add(item.name);
                    continue;
                }

                // Entries are applied in the order they were first recorded.
                setVariableUnrecorded(item.name, item.index, item.value);
            }
        }

        if ( ownValuesToCheck != null ) {

            Iterator itr = ownValuesToCheck.iterator();
            String name;
            boolean isNeeded = true;
            List scope2;
            VariableAssignment si;

            while ( itr.hasNext() ) {

                name = (String) itr.next();
                // A name is unset as a whole only when no remaining level records any entry for
                // it, with any index.
                isNeeded = false;

                // look for the name in all remaining levels
                for ( int i = 0; i < scopeStack.size(); i++ ) {

                    scope2 = (List) scopeStack.get(i);

                    for ( Iterator itr2 = scope2.iterator(); itr2.hasNext(); ) {

                        si = (VariableAssignment) itr2.next();

                        if ( si.name.equals(name)) {
                            isNeeded = true;
                            break;
                        }
                    }

                    // no need to look for a variable in lower levels if it's
                    // already used
                    if ( isNeeded )
                        break;
                }

                // delete if not found
                if ( !isNeeded ) {
                    unsetVariableQuietly(name, null);
                }
            }
        }
    }

    /**
     * Rethrows a throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so checked exceptions pass without a
        // throws clause. The return type lets callers write "throw sneakyThrow(x)".
        throw (T) thrown;
    }

    /**
     * Passes TCL command invocations to the shell's registered Java commands.
     * An unknown command is reported as an error.
     */
    public static class TclCmdHandler implements tcl.lang.Command {

        private Shell shell;

        TclCmdHandler(Shell parent) {
            this.shell = parent;
        }

        /**
         * All TCL commands registered by the shell are routed here.
         */
        public final void cmdProc( Interp tcl, TclObject [] args )
            throws Shell.ExTclPassthrough {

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
                throw new Shell.ExTclPassthrough(
                    new Exception("command '" + name + "' is unknown"));
            }

            try {

                String ret = command.execute(shell, name, arguments, shell.out);

                // The returned string becomes the TCL result of the command.
                shell.interp.setResult(ret);
            }
            catch ( Shell.ExitHandler.ExExit ex ) {

            }
            catch ( Throwable ex ) {

                // Every other failure is wrapped, so evaluateStream and executeScript can unwrap the
                // original.
                throw new Shell.ExTclPassthrough(ex);
            }
        }
    }

    /**
     * Thrown when a command or script fails to execute.
     */
    public static class ExExecute extends Exception {

        /**
         * Constructs the exception.
         *
         * @param command command or script that was executing
         * @param text error message
         */
        public ExExecute(String command, String text) {
            // For example, command "set a" and text "boom" give "executing 'set a': boom".
            super("executing '" + command + "': " + text);
        }
    }

    /**
     * Thrown when a script fails. The message starts with the script stack from the interpreter.
     */
    public static class ExScriptExecute extends Exception {

        public ExScriptExecute(ScriptStack scripts, Throwable ex) {
            // The message carries the full printed stack trace of ex, plus that of its direct cause.
            super(format(scripts, ex));
        }

        /**
         * Constructs the exception.
         *
         * @param scripts the scripts being evaluated
         * @param text error message
         */
        public ExScriptExecute(ScriptStack scripts, String text) {
            // The stack is shown through its toString.
            super("executing script: " + scripts + ": " + text);
        }

        /**
         * Formats a java exception text.
         */
        private static String format(ScriptStack scripts, Throwable ex) {

            StringBuilder sb = new StringBuilder(
                "executing script: " + scripts + ": ");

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

    /**
     * Carries a command's failure through the TCL interpreter, which lets only TclException pass.
     */
    public static class ExTclPassthrough extends TclException {

        private Throwable wrapped;

        public ExTclPassthrough(Throwable wrapped) {
            super(TCL.ERROR);
            this.wrapped = wrapped;
        }

        public Throwable getWrapped() {
            return wrapped;
        }

        public Throwable getThrowable() {
            return wrapped;
        }

        public String getMessage() {
            return wrapped.getMessage();
        }
    }

    public static class ExitHandler {
        /**
         * Thrown by a command to stop without reporting an error.
         */
        public static class ExExit extends Throwable {
            /**
             * Shell.TclCmdHandler catches this, reports no error and leaves the TCL result as it was.
             */
            public ExExit(){}
        }
    }
}
