package app;

import arc.shell.CommandTable;
import arc.shell.Shell;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The session behind the terminal window: its frame, its shell and, after login, the connection.
 * It logs on and off for the logon/logoff commands and opens and closes the console log file when
 * the logging settings change.
 */
public class ConsoleSession implements ChangeListener, ServiceHandle {

    public TaskExecutor frame;

    public Shell shell;

    public RemoteServerConnection connection;

    /** Commands and services for Tab completion; null until attach. */
    private CompletionRoot registry;

    /** The log file in use, or null. */
    private PrintStream log;

    /**
     * Puts the shell on the logged-on connection: an ArcShell (one command per service of the
     * server) over the same output, with the one command table, the completion table and the
     * console log.
     */
    public void attach(RemoteServerConnection connection) throws FileNotFoundException {
        this.connection = connection;
        ApplicationStarter.connection = connection;
        ArcShell arcShell = new ArcShell(connection, shell.out);
        arcShell.handler = shell.handler;
        arcShell.history = shell.history;
        CommandTable.register(arcShell, connection, this);
        shell = arcShell;

        registry = new CompletionRoot();
        for (Iterator i = shell.commands.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getValue() instanceof CommandNode) {
                registry.add((String) entry.getKey(), (CommandNode) entry.getValue());
            }
        }
        for (ServiceDescription service : (Collection<ServiceDescription>) connection.server.getServices()) {
            registry.add(service.name, new ServiceCommand(service, (Command) shell.commands.get(service.name)));
        }

        LogConfig.addListener(this);
        // Loads the logging settings, so that a first 'logging disable' has something to change.
        LogConfig.getDirectory();
        onConfigChanged();
    }

    public CompletionRoot registry() {
        return registry;
    }

    /**
     * Runs a typed line on the window's worker thread and prints its result or its error.
     */
    public void execute(final String line) {
        if (shell.history == null) {
            shell.history = new Vector();
        }
        shell.history.add(line);
        frame.submit(() -> {
            frame.showBusy();
            try {
                if (shell.echoEnabled) {
                    shell.out.println("> " + line);
                }
                String result = shell.executeScript(line);
                if (result != null && result.length() > 0) {
                    shell.out.println(result);
                }
            } catch (Throwable t) {
                shell.out.println("error: " + (t.getMessage() == null ? t.toString() : t.getMessage()));
            } finally {
                frame.hideBusy();
            }
        });
    }

    /**
     * Closes the log file in use and, while logging is enabled, opens a new one in the logging
     * directory that receives everything the shell prints.
     */
    public void onConfigChanged() throws FileNotFoundException {
        MultiPrintStream out = (MultiPrintStream) shell.out;
        if (log != null) {
            out.removeByType(PrintStream.class);
            log.close();
            log = null;
            LogConfig.setDirectoryOverride(null);
        }
        if (LogConfig.isEnabled()) {
            File file = new File(LogConfig.getDirectory(), "aterm-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log");
            log = new PrintStream(new FileOutputStream(file), true);
            out.add(log);
            LogConfig.setDirectoryOverride(file);
        }
    }

    /**
     * Logs on again on the same connection; returns the new session id.
     */
    public String logon(String domain, String user, String password) {
        return connection.logonUser(domain, user, password);
    }

    /**
     * Logs off. The server names no log-off service, so the connection forgets its session, id and
     * credentials both; logon logs on again.
     */
    public void logoff() {
        connection.resumeSession(null);
    }

    public void close() {
    }
}
