/*
 * Declares the single help-printing operation that shell commands implement.
 */
package app;

import java.io.PrintStream;

public interface CommandHelp{
    /**
     * Print usage help.
     */
    public abstract void printHelp(PrintStream out);
}
