/*
 * Implements xadd. Both arguments are parsed as XML, and a target node is chosen in the first
 * document: its root, or the node resolved from the optional path. The second document is attached
 * there as a child, and the first document is returned serialised. A "function xadd" entry is
 * pushed on ExecutionContext before any work and popped in finally, so every exit leaves the
 * context balanced. Any failure is rethrown wrapped with the context trace when one exists.
 */
package arc;

import app.Command;
import app.ExecutionContext;
import app.XmlElement;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;

/**
 * Command class that adds documents / nodes
 */
public final class XaddCommand implements Command
{
    public final void printHelp(PrintStream ps)
    {
        ps.println("Combines (adds) the output of two XML documents. E.g. 'xadd <doc 1> <doc 2> [<path>]'. If the path is specified, then doc 2 is added at the given path (the path is created if necessary).");
    }

    public final String execute(Shell shell, String name, String[] argv, PrintStream ps)
    throws Exception
    {
        // The push sits outside the try, so the pop in finally only ever matches this push.
        ExecutionContext.push("function", "xadd");

        String trace;

        try {

            if(argv == null || argv.length < 2 || argv.length > 3) {
                throw new Exception("Invalid number of arguments. Expected xadd <doc 1> <doc 2> [<path>]");
            }

            String doc1 = argv[0];
            String doc2 = argv[1];
            String path = null;
            if (argv.length == 3) {
                path = argv[2];
            }

            XmlDoc xd1 = new XmlDoc();
            try {
                xd1.parseReader(new StringReader(doc1));
            } catch(ExParseError epe) {
                // The parse error is tagged with the command name and the input that failed before
                // it is rethrown.
                epe.setCommandName("xadd");
                epe.setInput(doc1);
                throw epe;
            }

            XmlDoc xd2 = new XmlDoc();
            try {
                xd2.parseReader(new StringReader(doc2));
            } catch(ExParseError epe) {
                epe.setCommandName("xadd");
                epe.setInput(doc2);
                throw epe;
            }

            XmlElement base_node;
            if(path == null) {
                base_node = xd1.getDocument();
            } else {
                // The true argument lets the path be created if needed, as the help text
                // describes.
                base_node = xd1.getDocument().resolvePath(path, true);
                if(base_node == null)
                    throw new Exception("Cannot find base XML node for path '" + path + "'");
            }

            // The whole parsed second document becomes a child of the chosen node in the first.
            base_node.addChild(xd2.getDocument());

            return xd1.toString();

        } catch(Throwable th) {
            // The trace is read before the finally pop, so it still includes this command's entry.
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
