/*
 * Implements xexists. The document is parsed, and "1" is returned if the path selects a node,
 * otherwise "0". ExecutionContext is pushed before the work and popped in finally. Failures are
 * rethrown wrapped with the context trace when one exists.
 */
package arc;

import app.Command;
import app.ExecutionContext;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;

/**
 * Command for checking if a path exists given an XML doc
 */
public final class XexistsCommand implements Command
{
    public final void printHelp(PrintStream ps)
    {
        ps.println("Returns true if the given path exists and false if not.");
    }

    public final String execute(Shell shell, String name, String[] argv, PrintStream ps)
    throws Exception
    {
        ExecutionContext.push("function", "xexists");

        String trace;

        try {

            // Exactly two arguments are required: the path and then the document.
            if(argv == null || argv.length != 2) {
                throw new Exception("Invalid number of arguments. Expected xexists <path> <doc>");
            }

            String path = argv[0];
            String doc = argv[1];

            XmlDoc xd = new XmlDoc();
            try {
                xd.parseReader(new StringReader(doc));
            } catch(ExParseError epe) {
                // Parse errors carry the command name and input when rethrown.
                epe.setCommandName("xexists");
                epe.setInput(doc);
                throw epe;
            }
            Object node = xd.getDocument().selectNode(path);
            // The result is "1" or "0", not "true" or "false".
            if(node != null)
                return "1";
            else
                return "0";

        } catch(Throwable th) {
            // The trace is read before the pop in finally.
            trace = ExecutionContext.trace();
            if(trace != null)
                throw new Exception(trace, th);
            else
                throw th;
        } finally {
            ExecutionContext.pop();
        }
    }
}
