/*
 * Implements xelements. The document is parsed, every node selected by the path is written in
 * selection order inside a single <result> element, and the serialised string is returned. The
 * wrapper keeps the output a single well-formed document even with zero or many matches.
 * ExecutionContext is pushed before and popped after, and failures are rethrown wrapped with the
 * context trace when one exists.
 */
package arc;

import app.Command;
import app.ExecutionContext;
import app.StringXmlWriter;
import app.XmlElement;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;

/**
 * Command for retrieving the elements given a path
 */
public final class XelementsCommand implements Command
{
    public final void printHelp(PrintStream ps)
    {
        ps.println("Retrieves the elements given by the XML path. E.g. 'xelements <xpath> <doc>. The results will be placed within a valid XML document.");
    }

    public final String execute(Shell shell, String name, String[] argv, PrintStream ps)
    throws Exception
    {
        ExecutionContext.push("function", "xelements");

        String trace;

        try {

            if(argv == null || argv.length != 2) {
                throw new Exception("Invalid number of arguments. Expected xelements <path> <doc>");
            }

            String path = argv[0];
            String doc = argv[1];

            XmlDoc xd = new XmlDoc();
            try {
                xd.parseReader(new StringReader(doc));
            } catch(ExParseError epe) {
                // Parse errors are tagged with the command name and the input before rethrow.
                epe.setCommandName("xelements");
                epe.setInput(doc);
                throw epe;
            }
            StringXmlWriter sxw = new StringXmlWriter((byte) 0);
            sxw.startElement("result", null);
            // insert them...
            Collection nodes = xd.getDocument().selectNodes(path);
            // A null selection leaves the result element empty.
            if(nodes != null) {
                for(Iterator i = nodes.iterator(); i.hasNext(); ) {
                    // Each selected node is cast to XmlElement before it is written.
                    sxw.write((XmlElement)i.next());
                }
            }
            sxw.endElement();
            return sxw.getResult();

        } catch(Throwable th) {
            // The trace is captured while this command's entry is still on the context.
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
