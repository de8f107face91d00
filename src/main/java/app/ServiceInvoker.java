package app;

import arc.shell.Shell;
import arc.shell.ShellSyntax;

import java.io.PrintStream;

/**
 * Calls a service with arguments written in the service commands' syntax, prints the reply as a
 * tree and returns it as XML text.
 */
public final class ServiceInvoker {

    private final SessionEvents session;

    public ServiceInvoker(SessionEvents session) {
        this.session = session;
    }

    /**
     * Null args send no arguments; input and output may be null.
     */
    public String invoke(Shell shell, ServiceTarget target, String service, String[] args, PrintStream out,
                         OutputEntry input, ArchiveOutput output) {
        StringXmlWriter xw = WriterPool.acquire();
        try {
            ServiceShellCommand.applyArguments(xw, ShellSyntax.parseArgs(args, 0));
            XmlElement result = session.invoke(target, service, xw.getResult(), input, output, null);
            new TreePrinter(out).dump(result);
            return result.toString();
        } finally {
            WriterPool.release(xw);
        }
    }
}
