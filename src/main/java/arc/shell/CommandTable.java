package arc.shell;

import app.CdCommand;
import app.ConsoleSession;
import app.CertificateStores;
import app.CreateNamespaceCommand;
import app.ExportCommand;
import app.HelpCommand;
import app.ImportCommand;
import app.ListAssetsCommand;
import app.LoggingCommand;
import app.LogoffCommand;
import app.LogonCommand;
import app.NetworkCommand;
import app.OpenAssetCommand;
import app.PeerCommand;
import app.PingCommand;
import app.SafeStringCommand;
import app.ServerConnection;
import app.ServiceHandle;
import app.SessionBoundAction;
import app.SessionContext;
import app.SleepCommand;
import app.SourceCommand;
import app.TrustServerCommand;
import arc.TryCommand;
import arc.VarsubCommand;
import arc.XaddCommand;
import arc.XcountCommand;
import arc.XdisplayCommand;
import arc.XelementCommand;
import arc.XelementsCommand;
import arc.XexistsCommand;

import java.util.Map;
import java.util.TreeMap;

/**
 * The one table of shell commands. The terminal window and the command-line tools register it on
 * their shell; every further command joins it here ('throw' alone is registered by 'try' while a
 * catch script runs). A command that needs more than the shell gets it as a further parameter.
 */
public final class CommandTable {

    public static void register(Shell shell) {
        Map table = new TreeMap();
        table.put("source", new SourceCommand());
        table.put("sleep", new SleepCommand());
        table.put("export", new ExportCommand());
        table.put("ssafe", new SafeStringCommand());
        table.put("exec", new ExecCmd());
        table.put("try", new TryCommand());
        table.put("varsub", new VarsubCommand());
        table.put("xadd", new XaddCommand());
        table.put("xcount", new XcountCommand());
        table.put("xdisplay", new XdisplayCommand());
        table.put("xelement", new XelementCommand());
        table.put("xelements", new XelementsCommand());
        table.put("xexists", new XexistsCommand());
        table.put("help", new HelpCommand());
        shell.registerCommands(table);
    }

    /**
     * The table with the commands that talk to the server, all over the one logged-on connection;
     * the session handle logs on and off. cd, ls and mkns share one current namespace.
     */
    public static void register(Shell shell, ServerConnection connection, ServiceHandle session) {
        register(shell);
        SessionContext context = new SessionContext(connection);
        Map table = new TreeMap();
        table.put("logon", new LogonCommand(session));
        table.put("logoff", new LogoffCommand(session));
        table.put("ping", new PingCommand(new SessionBoundAction(connection)));
        table.put("import", new ImportCommand(new SessionBoundAction(connection)));
        table.put("peer", new PeerCommand(connection));
        table.put("aopen", new OpenAssetCommand(connection));
        table.put("trust-server", new TrustServerCommand(CertificateStores.getTrustRepository(), connection));
        table.put("cd", new CdCommand(context));
        table.put("ls", new ListAssetsCommand(context));
        table.put("mkns", new CreateNamespaceCommand(context));
        table.put("network", new NetworkCommand());
        // console logging is the terminal window's
        if (session instanceof ConsoleSession) {
            table.put("logging", new LoggingCommand((ConsoleSession) session));
        }
        shell.registerCommands(table);
    }
}
