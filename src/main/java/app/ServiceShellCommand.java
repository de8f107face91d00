package app;

import arc.shell.Shell;
import arc.shell.ShellSyntax;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Command to execute a selected service.
 */
final class ServiceShellCommand implements Command {

    // Private Section ///////////////////////////////////////////////////////

    private ArcShell context;

    //////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////

    /**
     * Create the command instance.
     * 
     * @param context the value context
     */
    ServiceShellCommand(ArcShell context)
    {
        this.context = context;
    }

    //////////////////////////////////////////////////////////////////////////
    // Command Implementation
    //////////////////////////////////////////////////////////////////////////

    public String execute(Shell shell, String service, String[] args, PrintStream out)
    {
        try {
            String input = null;

            // Parse the command arguments.
            Vector commands;
            // When parsing yields no tree, input stays null and the service is invoked without an
            // argument document; collectOutputs also accepts the null tree.
            if ((commands = ShellSyntax.parseArgs(args, 0)) != null) {
                // The shared argument writer is reset first so elements from an earlier command do
                // not carry over into this one.
                context.arguments.reset();
                applyArguments(context.arguments, commands);
                input = context.arguments.getResult();
            } // end if

            // Collect the inputs and outputs.
            OutputCollector outputs = new OutputCollector();
            // This walks the same tree as applyArguments but keeps only the "in" and "out" nodes
            // that the argument document leaves out.
            collectOutputs(shell, outputs, commands);

            // Execute the service.
            XmlElement result = context.session.callService(null, service, input, outputs.streams, outputs.archives, null);

            // Print the results.
            TreePrinter p = new TreePrinter(out);
            p.dump(result);

            // Return the result.
            return result.toString();
        } catch (Throwable t) {
            // Checked exceptions leave unchanged and unwrapped, since execute declares none.
            throw rethrow(t);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Implementation methods
    //////////////////////////////////////////////////////////////////////////

    /**
     * Recursively write the service arguments of the parse tree,
     * skipping the "in" and "out" elements.
     * 
     * @param xw the writer to receive the data
     * @param commands the parse tree
     */
    static void applyArguments(XmlEmitter xw, Collection commands)
    {
        if (commands == null) {
            return;
        } // end if

        Iterator i = commands.iterator();
        while (i.hasNext()) {
            ParsedCommand node = (ParsedCommand)i.next();

            // Open the element with its attributes, add its content,
            // and then close the element.
            String name = node.name;
            // An "in" or "out" node is skipped together with its children; collectOutputs turns
            // those nodes into streams and archives.
            if (!node.name.equals("in") && !node.name.equals("out")) {
                xw.openTextElement(name, node.args, node.source);
                applyArguments(xw, node.items);
                xw.endElement();
            } // end if
        } // end while()
    }

    /**
     * Recursively collect the "in" elements as streams and the "out"
     * elements as archive outputs.
     */
    private void collectOutputs(Shell shell, OutputCollector outputs, Collection commands)
    {
        if (commands == null) {
            return;
        } // end if

        for (Iterator i = commands.iterator(); i.hasNext();) {
            ParsedCommand node = (ParsedCommand) i.next();
            if (node.name.equals("in")) {
                outputs.addStream(ArcShell.parseInput(shell, node));
            } 
            else if (node.name.equals("out")) {
                outputs.addArchive(ArcShell.parseOutput(node));
            } // end if
            // The children of every node are searched, including those under "in" and "out", so
            // matching nodes are found at any depth.
            if (node.items != null) {
                collectOutputs(shell, outputs, node.items);
            } // end if
        } // end for
    }

    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so any Throwable, checked or not, is thrown as itself.
        // The RuntimeException return type only lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }
}
