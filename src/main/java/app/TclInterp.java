package app;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * The shell's Jacl interpreter. It adds what the shell needs and Jacl does not have: the script
 * stack, the return code, and a report of each global variable set to a Handler with the value the
 * variable had before.
 *
 * Jacl has no hook before a variable is set, so the last-known globals are kept and compared at
 * the start and end of each registered Java command and at the end of eval(String); a set made
 * through setIndexedVar is reported at once. Proc-local and namespace variables are not tracked.
 */
public final class TclInterp extends Interp {
    static {
        // Jacl reads its init.tcl through java.lang.Class.class.getResourceAsStream, which on Java 9+
        // sees only java.base; pointing its cached class at Interp lets it find its own library.
        try {
            Field f = Interp.class.getDeclaredField("class$java$lang$Class");
            f.setAccessible(true);
            f.set(null, Interp.class);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Handler variableHandler;
    private final ScriptStack scripts = new ScriptStack();
    /** "name" or "name(index)" to the value last reported. */
    private Map known = new HashMap();

    public void setVariableHandler(Handler h) {
        variableHandler = h;
        known = globals();
    }

    public ScriptStack getScripts() {
        return scripts;
    }

    public ScriptStack getScriptTrace() {
        return scripts;
    }

    /** The code given to 'return -code'. */
    public int getReturnCode() {
        return returnCode;
    }

    public void createCommand(String name, final Command cmd) {
        // Jacl's own commands, created lazily on first use, are not wrapped.
        if (variableHandler == null || cmd.getClass().getName().startsWith("tcl.")) {
            super.createCommand(name, cmd);
            return;
        }
        super.createCommand(name, (interp, argv) -> {
            reportChanges();
            try {
                cmd.cmdProc(interp, argv);
            } finally {
                reportChanges();
            }
        });
    }

    public void eval(String script) throws TclException {
        try {
            super.eval(script);
        } finally {
            reportChanges();
        }
    }

    public void setIndexedVar(String name, String index, TclObject value, int flags) throws TclException {
        reportChanges();
        String old = (String) known.get(index == null ? name : name + "(" + index + ")");
        variableHandler.handle(name, index, old == null ? null : TclString.newInstance(old));
        if (index == null) setVar(name, value, flags);
        else setVar(name, index, value, flags);
        known = globals();
    }

    /**
     * Reports every global that changed or appeared since the last report. Removals are not
     * reported.
     */
    private void reportChanges() {
        if (variableHandler == null) return;
        Map now = globals();
        for (Iterator i = now.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            String key = (String) e.getKey();
            String old = (String) known.get(key);
            if (e.getValue().equals(old)) continue;
            int pos = key.indexOf('(');
            boolean element = pos > 0 && key.endsWith(")");
            String name = element ? key.substring(0, pos) : key;
            String index = element ? key.substring(pos + 1, key.length() - 1) : null;
            variableHandler.handle(name, index, old == null ? null : TclString.newInstance(old));
        }
        known = now;
    }

    /**
     * The values of all global variables, an array as one entry per element. The interpreter
     * result is kept.
     */
    private Map globals() {
        Map map = new HashMap();
        String saved = getResult().toString();
        try {
            super.eval("info globals", 0);
            // Copied to Strings first: Jacl frees the list elements when the result is reset.
            TclObject[] names = TclList.getElements(this, getResult());
            String[] list = new String[names.length];
            for (int i = 0; i < names.length; i++) list[i] = names[i].toString();
            for (int i = 0; i < list.length; i++) {
                String n = list[i];
                try {
                    map.put(n, getVar(n, TCL.GLOBAL_ONLY).toString());
                } catch (TclException array) {
                    super.eval("array get {::" + n + "}", 0);
                    TclObject[] kv = TclList.getElements(this, getResult());
                    for (int j = 0; j + 1 < kv.length; j += 2)
                        map.put(n + "(" + kv[j] + ")", kv[j + 1].toString());
                }
            }
        } catch (TclException e) {
        }
        setResult(saved);
        return map;
    }
}
