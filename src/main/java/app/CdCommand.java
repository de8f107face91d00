/*
 * Implements the cd shell command. execute takes at most one path argument and asks the shared
 * SessionContext to change to it, or to "/" when none is given, then returns the context's
 * namespace. Two static helpers map the mode words to the codes 1 to 4 and back.
 */
package app;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Shell command that changes the current namespace/directory.
 */
public class CdCommand implements Command {

    /**
     * The context is shared through the constructor, so a change made here is seen by every holder
     * of the same instance.
     */
    private SessionContext directory;

    public CdCommand(SessionContext directory) {
        this.directory = directory;
    }

    public void printHelp(PrintStream out) {
        out.println("cd: ");
        out.println("\tsynopsis:");
        out.println("\t\tChanges current namespace/directory.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tcd <path>");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-path  [optional] Absolute, or relative path.");
    }

    public String execute(Shell instance,
                          String command,
                          String[] args,
                          PrintStream out) throws Exception {
        // More than one argument is rejected before changeDirectory runs, so the current directory
        // stays unchanged.
        if ((args != null) && (args.length > 1))
            throw new Exception("Invalid usage: expected 'cd [<path>]'");

        // A null array and an empty array both mean the root "/".
        if ((args == null) || (args.length == 0)) {
            this.directory.changeDirectory("/");
        } else {
            this.directory.changeDirectory(args[0]);
        }

        // The namespace field is read after changeDirectory has run.
        return this.directory.namespace;
    }

    @SuppressWarnings("unused")
    private CdCommand() {}

    /**
     * The comparison is exact and case-sensitive, so "Strict" gives -1. A null mode throws
     * NullPointerException.
     */
    public static int parseMode(String mode)
    {
        if (mode.equals("strict")) {
            return 1;
        } else if (mode.equals("lax")) {
            return 2;
        } else if (mode.equals("preserve")) {
            return 3;
        } else if (mode.equals("strip")) {
            return 4;
        } else {
            return -1;
        }
    }

    public static String modeName(int mode)
    {
        // Only the low 8 bits count: 0x102 & 0xFF is 2, giving "lax", and -1 & 0xFF is 255, giving
        // "invalid". parseMode never returns 8.
        switch (mode & 0xFF) {
            case 1:
                return "strict";
            case 2:
                return "lax";
            case 3:
                return "preserve";
            case 4:
                return "strip";
            case 8:
                return "by type";
            default:
                return "invalid";
        }
    }

} //class: CdCommand
