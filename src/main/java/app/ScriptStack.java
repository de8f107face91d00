package app;

import java.util.Stack;

/**
 * The scripts being evaluated, outermost first in frames.
 */
public final class ScriptStack {
    public Stack frames = new Stack();

    public void popFrame() {
        frames.pop();
    }

    /**
     * The script names, innermost first, e.g. "lib.tcl <- main.tcl".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = frames.size() - 1; i >= 0; i--) {
            if (sb.length() > 0) sb.append(" <- ");
            sb.append(frames.get(i));
        }
        return sb.toString();
    }
}
