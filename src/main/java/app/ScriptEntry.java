package app;

/**
 * One script on the interpreter's script stack.
 */
public final class ScriptEntry {
    private final String name;
    /** Passed as true by Shell.evaluateStream; nothing reads it. */
    private final boolean flag;

    public ScriptEntry(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }

    public String toString() {
        return name;
    }
}
