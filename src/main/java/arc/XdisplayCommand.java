/*
 * Implements xdisplay. Its single argument is parsed as XML, and the element tree is printed
 * through TreePrinter to System.out rather than to the PrintStream passed in. It returns null and
 * does no ExecutionContext tracking.
 */
package arc;

import app.Command;
import app.TreePrinter;
import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

public final class XdisplayCommand implements Command
{

    public final void printHelp(PrintStream ps)
    {
        ps.println("xdisplay: ");
        ps.println("\tsynopsis:");
        ps.println("\t\tFormats and displays an XML document.");
        ps.println();
        ps.println("\tusage:");
        ps.println("\t\txdisplay <doc>");
    }

    public final String execute(Shell shell, String name, String[] argv, PrintStream ps)
    throws Exception
    {
        // Any argument count other than one is reported as a missing document.
        if(argv.length != 1) {
            throw new Exception("missing document argument");
        }
        XmlDoc xd = new XmlDoc();
        // Parse errors propagate unchanged here, without a command name or input attached.
        xd.parseReader(new StringReader(argv[0]));
        (new TreePrinter(System.out)).dump(xd.getDocument());
        return null;
    }

}
