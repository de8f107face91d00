/*
 * Picks a tool from the command line and starts it. With no arguments, or with no --app option,
 * every argument goes unchanged to the terminal. Otherwise a first pass finds the name after
 * --app, and a second pass removes each --app pair. What is left goes to the chosen tool's entry
 * point. The name is matched without regard to case. Usage errors print the usage text to standard
 * error and exit with status 1.
 */
package arc.mf.aterm;

import arc.archive.aar;
import arc.encrypt.Encrypt;
import app.Constraint;
import arc.mf.command.Execute;
import arc.mf.test.Script;
import app.SnapshotTool;

import java.io.File;
import java.io.PrintStream;

public class AppSelector {

    public static void main(String[] args) {
        // The terminal's own main registers archive formats, so nothing else is set up on this
        // path.
        if (args == null || args.length == 0) {
            aterm.main(args);
            return;
        }

        // Done before dispatch so every tool below has the formats; choosing aterm runs this
        // registration a second time inside aterm.main.
        aterm.registerArchives();
        // The tools compile XSLT too (import profiles): the same engine as the terminal (aterm.main).
        System.setProperty("javax.xml.transform.TransformerFactory", "net.sf.saxon.TransformerFactoryImpl");

        /*
         * parse application
         */
        String app = null;
        // The word after --app is always taken as the name, so "--app --help" names an application
        // called --help. If --app is given twice, the later name wins. A --help met first prints
        // usage to standard output and exits with status 0.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("--app")) {
                // A trailing --app has no name after it.
                if ((i + 1) >= args.length) {
                    System.err.println("Error: missing application name.");
                    printUsage(System.err);
                    System.exit(1);
                }
                app = args[++i];
            } else if (args[i].equalsIgnoreCase("--help")) {
                printUsage(System.out);
                System.exit(0);
            }
        }
        if (app == null) {
            aterm.main(args);
            return;
        }
        // Sized for one --app pair; for example {"x", "--app", "diff", "y"} gives {"x", "y"}.
        String[] appArgs = new String[args.length - 2];
        int x = 0;
        // Skips each --app together with its name, matching the first pass.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("--app")) {
                i++; // skip argument
            } else {
                appArgs[x++] = args[i];
            }
        }
        // --app given more than once leaves unused places at the end: they are dropped.
        appArgs = java.util.Arrays.copyOf(appArgs, x);
        if (app.equalsIgnoreCase("aterm")) {
            aterm.main(appArgs);
            return;
        } else if (app.equalsIgnoreCase("diff")) {
            // diff needs exactly two paths, and both must exist.
            if (appArgs.length != 2) {
                System.err.println("Usage: arc.diff.OctetDiff < file a> < file b>");
                System.exit(1);
            }
            File F1 = new File(appArgs[0]);
            File F2 = new File(appArgs[1]);
            if (!F1.exists()) {
                System.err.println("arc.diff.OctetDiff: error: File not found: " + F1.getAbsolutePath());
                System.exit(1);
            }
            if (!F2.exists()) {
                System.err.println("arc.diff.OctetDiff: error: File not found: " + F2.getAbsolutePath());
                System.exit(1);
            }
            try {
                long offset;
                // A result of -1 prints nothing, so identical files produce no output.
                if ((offset = Constraint.firstDifference(F1, F2)) != -1) {
                    System.out.println("Files differ at offset: " + offset);
                }
            } catch (Throwable t) {
                System.err.println("arc.diff.OctetDiff: error:");
                t.printStackTrace();
                System.exit(1);
            }
        } else if (app.equalsIgnoreCase("exec")) {
            // exec takes its command from the first argument; execute is "exec execute".
            Execute.run(null, appArgs);
        } else if (app.equalsIgnoreCase("execute")) {
            // execute, script and import each pass a fixed command name ahead of the remaining
            // arguments; script maps to "source".
            Execute.run("execute", appArgs);
        } else if (app.equalsIgnoreCase("script")) {
            Execute.run("source", appArgs);
        } else if (app.equalsIgnoreCase("import")) {
            Execute.run("import", appArgs);
        } else if (app.equalsIgnoreCase("test")) {
            Script.main(appArgs);
        } else if (app.equalsIgnoreCase("encrypt")) {
            Encrypt.main(appArgs);
        } else if (app.equalsIgnoreCase("snapshot")) {
            SnapshotTool.run(appArgs);
        } else if (app.equalsIgnoreCase("aar")) {
            aar.main(appArgs);
        } else {
            // Unknown names, including an empty one, end here.
            System.err.println("Error: invalid application name: " + app);
            printUsage(System.err);
            System.exit(1);
        }
    }

    /**
     * Writes to whichever stream the caller gives: standard output for --help, standard error
     * alongside an error.
     */
    private static void printUsage(PrintStream ps) {
        ps.println("Arguments: ");
        ps.println("   --help  Displays this help.");
        ps.println();
        ps.println("   --app <application>");
        ps.println();
        ps.println("     Selects an application. Applications are:");
        ps.println();
        ps.println("       aterm    Graphical command line terminal for Mediaflux. (default)");
        ps.println();
        ps.println("       aar      Contoso Archive (AAR) list, extract tool.");
        ps.println("       diff     Detect whether or not two files are the same. If not outputs the difference offset.");
        ps.println("       encrypt  Encrypt/decrypt data. Uses password based cipher.");
        ps.println("       exec     Command line client for Mediaflux - executes specified command: [logon,execute,import,service,script,logoff,help].");
        ps.println("       execute  Execute the given Mediaflux command (equivalent of: 'exec execute')");
        ps.println("       import   Execute the import command within aterm.");
        ps.println("       test     Executes the given (test) script as a Mediaflux client.");
        ps.println("       script   Executes the given TCL script as a Mediaflux client.");
        ps.println("       snapshot Snapshot the state of one or more file systems.");
        ps.println();
        ps.println("     If no application is selected, defaults to 'aterm'.");
    }

}
