package arc.mf.command;

import app.ArcShell;
import app.Command;
import app.ConfigLocator;
import app.ConfigStore;
import app.ConnectionBuilder;
import app.RemoteServerConnection;
import app.ServiceHandle;
import app.XmlElement;
import arc.mf.client.RemoteServer;
import arc.mf.client.TransportType;
import arc.shell.CommandTable;
import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/**
 * The command-line client of the server (--app exec, execute, script and import). It runs the
 * terminal's shell: the one command table and, once logged on, the server's services (ArcShell).
 * Each run is one process, so the session is kept between runs in exec-properties.xml in the
 * config directory: logon stores the server's host, port and transport with the session id, later
 * runs resume it (ServerConnection.resumeSession) and logoff forgets it. Execute is the handle of
 * the logon and logoff commands itself, as ConsoleSession is the window's, because the session it
 * holds must live in that file.
 */
public final class Execute implements ServiceHandle {
    private static final List COMMANDS = Arrays.asList("logon", "execute", "import", "service", "script", "logoff");

    private final XmlElement config;

    private Shell shell;

    private RemoteServerConnection connection;

    private Execute() {
        ConfigStore.setConfigFile(new ConfigLocator().propertiesFor("exec"));
        config = ConfigStore.getCachedConfig();
    }

    /**
     * cmd null: the command is the first argument. Exits 0 when the command completes, else prints
     * the error and exits 1.
     */
    public static void run(String cmd, String[] args) {
        if (cmd == null) {
            if (args.length == 0 || args[0].equals("help")) {
                printUsage(System.out);
                System.exit(0);
            }
            if (!COMMANDS.contains(args[0])) {
                System.err.println("exec: unknown command: " + args[0]);
                printUsage(System.err);
                System.exit(1);
            }
            cmd = args[0].equals("script") ? "source" : args[0];
            args = Arrays.copyOfRange(args, 1, args.length);
        }
        try {
            String result = new Execute().execute(cmd, args);
            if (result != null && !result.isEmpty()) {
                System.out.println(result);
            }
        } catch (Throwable t) {
            System.err.println("error: " + (t.getMessage() == null ? t.toString() : t.getMessage()));
            System.exit(1);
        }
        // The import's workers do not end by themselves.
        System.exit(0);
    }

    private String execute(String cmd, String[] args) throws Throwable {
        int i = 0;
        for (; cmd.equals("logon") && i < args.length && args[i].matches("-(host|port|transport)=.+"); i++) {
            config.resolvePath(args[i].substring(1, args[i].indexOf('=')), true).setValue(args[i].substring(args[i].indexOf('=') + 1));
        }
        if (i > 0) {
            ConfigStore.saveConfig();
            args = Arrays.copyOfRange(args, i, args.length);
        }
        String id = config.selectText("session");
        RemoteServerConnection resumed = null;
        if (id != null && !cmd.equals("logon") && !cmd.equals("logoff")) {
            resumed = (RemoteServerConnection) server().newSession();
            resumed.resumeSession(id);
        }
        shell = new Shell(System.out);
        attach(resumed);
        if (cmd.equals("execute")) {
            try {
                return shell.executeScript(String.join(" ", args));
            } catch (NullPointerException e) {
                // Without a session the server commands have no connection.
                throw connection == null ? new Exception("not logged on: use 'exec logon' first") : e;
            }
        }
        // service: one service, called with the arguments as they are (no Tcl substitution).
        boolean service = cmd.equals("service");
        if (service && (connection == null || args.length == 0)) {
            throw new Exception(connection == null ? "not logged on: use 'exec logon' first" : "no service named");
        }
        String name = service ? args[0] : cmd;
        Command command = (Command) shell.commands.get(name);
        if (command == null) {
            throw new Exception("unknown " + (service ? "service: " : "command: ") + name);
        }
        String result = command.execute(shell, name, service ? Arrays.copyOfRange(args, 1, args.length) : args, System.out);
        // logon and the services print what they return.
        return service || cmd.equals("logon") ? null : result;
    }

    // The server of the stored host, port and transport (by its name: http, https or tcp/ip).
    private RemoteServer server() throws Exception {
        String host = config.selectText("host"), port = config.selectText("port"), transport = config.selectText("transport");
        if (host == null || port == null) {
            throw new Exception("no server given: use 'exec logon -host=<host> -port=<port> ...'");
        }
        ConnectionBuilder builder = new ConnectionBuilder().setAddress(host).setPort(Integer.parseInt(port));
        for (TransportType type : TransportType.values()) {
            if (type.toString().equalsIgnoreCase(transport == null ? "http" : transport)) {
                return new RemoteServer(builder.setTransport(type).build());
            }
        }
        throw new Exception("unknown transport: " + transport + " (http, https or tcp/ip)");
    }

    // The shell's commands: the server's services, then the command table, on the connection (null
    // before logon), as the terminal registers them.
    private void attach(RemoteServerConnection c) {
        connection = c;
        if (c != null) {
            shell.registerCommands(new ArcShell(c, System.out).commands);
        }
        CommandTable.register(shell, c, this);
    }

    /** logon: logs on to the stored server, keeps the session, gives the shell's commands the new connection. */
    @SneakyThrows
    public String logon(String domain, String user, String password) {
        RemoteServerConnection c = (RemoteServerConnection) server().newSession();
        String id = c.logonUser(domain, user, password);
        config.resolvePath("session", true).setValue(id);
        ConfigStore.saveConfig();
        attach(c);
        return id;
    }

    /** logoff: forgets the session; no logoff service is named, so it ends here, as the window's does. */
    public void logoff() {
        XmlElement session = config.resolvePath("session", false);
        if (session != null) {
            config.removeChild(session);
            ConfigStore.saveConfig();
        }
        connection = null;
    }

    public void close() {
    }

    private static void printUsage(PrintStream ps) {
        ps.println("Usage: exec <command> [<arguments>]  (the command-line client of the server)");
        ps.println("  logon [-host=<host>] [-port=<port>] [-transport=http|https|tcp/ip] <domain> <user> <password>");
        ps.println("          logs on and keeps the session for the following runs (exec-properties.xml in");
        ps.println("          the config directory); the server defaults to the one given last, transport http");
        ps.println("  execute <line>              runs one shell line: a service, a shell or Tcl command");
        ps.println("  service <name> [<args>]     calls one service with the arguments as given, e.g.");
        ps.println("                              exec service asset.namespace.list :namespace /");
        ps.println("  script [-url] [-verbose] [-<var>=<value>] <file>   runs a Tcl script (the 'source' command)");
        ps.println("  import [-<option>=<value>] <file|folder> ...      the terminal's 'import' command");
        ps.println("  logoff                      forgets the session");
        ps.println("  help                        prints this text");
        ps.println("The result is printed; an error is printed and the exit status is 1.");
        ps.println("--app execute <line> is 'exec execute <line>', --app script and --app import as above.");
    }
}
