/*
 * Implements xcount. The document is parsed, nodes are selected by the path, and the count is
 * returned as a decimal string. ExecutionContext is pushed before the work and popped in finally.
 * Failures are rethrown wrapped with the context trace when one exists.
 */
package arc;

import app.Command;
import app.ExecutionContext;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;

/**
 * Command for counting the number of elements given a path
 */
public final class XcountCommand implements Command
{
    public final void printHelp(PrintStream ps)
    {
        ps.println("Counts the number of elements given an XML path. E.g. 'xcount <xpath> <doc>'");
    }

    public final String execute(Shell shell, String name, String[] argv, PrintStream ps)
    throws Exception
    {
        ExecutionContext.push("function", "xcount");

        String trace;

        try {

            // Exactly two arguments are required: the path first and the document second.
            if(argv == null || argv.length != 2) {
                throw new Exception("Invalid number of arguments. Expected xcount <path> <doc>");
            }

            String path = argv[0];
            String doc = argv[1];

            XmlDoc xd = new XmlDoc();
            try {
                xd.parseReader(new StringReader(doc));
            } catch(ExParseError epe) {
                // Parse errors carry the command name and the document text when rethrown.
                epe.setCommandName("xcount");
                epe.setInput(doc);
                throw epe;
            }

            Collection nodes = xd.getDocument().selectNodes(path);
            int count;
            // A null selection counts as no matches, so "0" is returned.
            if(nodes == null)
                count = 0;
            else
                count = nodes.size();

            return Integer.toString(count);

        } catch(Throwable th) {
            // The trace is read while this command's context entry is still pushed.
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
