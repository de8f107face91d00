package app;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * A shell command: execute receives the shell, the name used to call it and its arguments
 * (null when there are none), and returns the Tcl result string.
 */
public interface Command {
    public abstract String execute(Shell shell, String name, String[] args, PrintStream out) throws Throwable;
}
