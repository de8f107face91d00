/*
 * Implements xelement. The document is parsed and the path resolved without creating nodes. The
 * first match, if any, is written inside a <result> element, and the serialised string is
 * returned. ExecutionContext is pushed and popped around the work, and failures are wrapped with
 * the context trace when one exists.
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

/**
 * Command for retrieving the first element given a path
 */
public final class XelementCommand implements Command
{
    public final void printHelp(PrintStream ps)
    {
        ps.println("Retrieves the first matching XML element given an XML path. E.g. 'xelement <xpath> <doc>'. Returns a valid XML document, which may or may not contain the element.");
    }

    public final String execute(Shell shell, String name, String[] argv, PrintStream ps)
    throws Exception
    {
        ExecutionContext.push("function", "xelement");
        String trace;

        try {

            if(argv == null || argv.length != 2) {
                throw new Exception("Invalid number of arguments. Expected xvalue <path> <doc>");
            }

            String path = argv[0];
            String doc = argv[1];

            XmlDoc xd = new XmlDoc();
            try {
                // Parse errors are tagged with the command name and the input before rethrow.
                xd.parseReader(new StringReader(doc));
            } catch(ExParseError epe) {
                epe.setCommandName("xelement");
                epe.setInput(doc);
                throw epe;
            }
            StringXmlWriter sxw = new StringXmlWriter((byte) 0);
            sxw.startElement("result", null);
            // The false argument means no nodes are created; unlike xadd, a missing path yields
            // null.
            XmlElement el = xd.getDocument().resolvePath(path, false);
            if(el != null)
                sxw.write(el);
            // The result element is always closed, so a miss still returns a well-formed empty
            // <result> document.
            sxw.endElement();
            return sxw.getResult();

        } catch(Throwable th) {
            // The trace is captured before the finally pop removes this command's entry.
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
