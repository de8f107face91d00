/*
 * Launches the terminal window. It installs the client handler and configuration file, initialises
 * host addresses, registers archive formats and sets the XSLT factory. Then it builds a session
 * that holds both the window and a shell writing into it, and redirects the process's output
 * there. Last, it shows the login dialog and starts the application; the process ends with status
 * 0 if start-up did not succeed. Any throwable raised during setup is printed and main returns.
 */
package arc.mf.aterm;

import app.ArcArchiveFormat;
import app.JarArchiveFormat;
import app.TarGzArchiveFormat;
import app.TarArchiveFormat;
import app.ZipArchiveFormat;
import arc.archive.ArchiveRegistry;
import app.ClientConfig;
import app.ConsoleSession;
import app.TaskExecutor;
import app.ConfigLocator;
import app.ConfigStore;
import app.ConfigDialog;
import app.ApplicationStarter;
import app.MultiPrintStream;
import app.XsltLoader;
import app.VersionInfo;
import arc.mf.client.ServerClient;
import arc.network.HostAddress;
import arc.shell.Shell;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The main class for the aterm application.
 *
 */
public class aterm {

    /**
     * Null until getTitle first builds it.
     */
    private static String title = null;

    public static void main(String[] args) {
        try {
            // Done before any window or dialog is built.
            ServerClient.setDefaultHandler(new ClientConfig("ATERM"));

            ConfigLocator locator = new ConfigLocator();
            ConfigStore.setConfigFile(locator.propertiesFor("aterm"));

            HostAddress.init();

            registerArchives();
            /*
             * Setting transformer engine for Saxon
             */
            System.setProperty("javax.xml.transform.TransformerFactory", "net.sf.saxon.TransformerFactoryImpl");

            /*
             * Load Icon
             */

            ImageIcon icon = null;
            URL url = null;

            // The icon is optional; when the resource is missing, url stays null and the window
            // keeps its default icon.
            url = aterm.class.getResource("/arc/mf/aterm/aterm16.png");
            if (url != null) {
                icon = new ImageIcon(url);
            }
            // HTML content passed to the login dialog, carrying the current version string.
            String hdata = "<html><div style=\"font: 14pt tahoma\">" + "<p style=\"font-size: 16\"><b>Mediaflux<sup><font size=\"-2\">TM</font></sup> Command-line Terminal</b></p>" + "<p>&copy;Contoso Corp. 2002-2012</p>" + "<br>" + "<p>Version: " + VersionInfo.instance().get("version") + "</p>" + "</div></html>";
            /*
             * create the session
             */
            ConsoleSession s = new ConsoleSession();
            /*
             * new the frame
             */
            TaskExecutor frame = new TaskExecutor(s, aterm.getTitle());
            /*
             * assign the frame
             */
            s.frame = frame;
            /*
             * set the icon
             */
            if (url != null) {
                // icon is non-null here, since it was set whenever url was.
                frame.setIconImage(icon.getImage());
            }
            /*
             * display the UI
             */
            frame.setVisible(true);

            /*
             * create the shell
             */

            Shell shell = new Shell(new MultiPrintStream(frame.getOutput()));
            // The session needs both frame and shell assigned before the login dialog appears.
            s.shell = shell;
            // While the window runs, the process's standard output and error (Tcl's puts) print into it.
            System.setOut(shell.out);
            // From here on, error output, including a stack trace from the catch below, appears in
            // the window.
            System.setErr(shell.out);

            /*
             * create handler;
             */
            XsltLoader handler = new XsltLoader();

            /*
             * assign handler
             */
            shell.handler = handler;

            /*
             * Create login dialog
             */
            ConfigDialog.setInstance(new ConfigDialog(1, frame, "Login", null, hdata));
            /*
             * show login dialog.
             */
            ConfigDialog.instance().display();
            ApplicationStarter.start(true);
            /*
             * Exit application if start-up did not succeed.
             */
            if (!ApplicationStarter.isStarted()) {
                // A failed start exits with status 0, not an error code.
                System.exit(0);
            }
        } catch (Throwable t) {
            // main returns without exiting, so a window already shown is not closed here.
            t.printStackTrace();
        }
    }

    public static String getTitle() {
        // Built once from the version property; later calls return the same string.
        if (title == null) {
            title = "Mediaflux terminal [" + VersionInfo.instance().get("version") + "]";
        }
        return title;
    }

    /**
     * Registers five formats; called from main and from the tool selector.
     */
    public static void registerArchives() {
        ArchiveRegistry.register(new ArcArchiveFormat());
        ArchiveRegistry.register(new JarArchiveFormat());
        ArchiveRegistry.register(new TarGzArchiveFormat());
        ArchiveRegistry.register(new TarArchiveFormat());
        ArchiveRegistry.register(new ZipArchiveFormat());
    }
}
