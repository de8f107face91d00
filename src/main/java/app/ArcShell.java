/*
 * Turns a server connection into an interactive shell and parses the ":in" and ":out" arguments of
 * shell commands into client input and output entries. The constructor loads the server's services
 * and registers each service name as a command, all handled by one shared ServiceShellCommand
 * bound to this shell. parseInput and parseOutput are static. Each checks the argument's name and
 * source, walks its "-qualifier value" pairs, then opens a stream through ServerClient. Both send
 * relative "file:" sources through resolveFilePath, which reads the shared PathStack, and both
 * rethrow any failure unchecked through sneakyThrow.
 */
package app;

import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Collection;

public final class ArcShell extends Shell {

    ServerConnection session;

    StringXmlWriter arguments;

    public ArcShell(final RemoteServerConnection connection, final PrintStream printStream) {
        super(printStream);
        this.arguments = new StringXmlWriter((byte) 0);
        this.session = connection;
        final RemoteServer remoteServer = connection.server;
        // Services are loaded from the server first, because the loop below registers whatever
        // getServices returns at that point.
        remoteServer.loadServices(connection, false);
        final ServiceShellCommand serviceShellCommand = new ServiceShellCommand(this);
        // Every service becomes a command under its own name, and all of them share the single
        // ServiceShellCommand created above.
        for (ServiceDescription service : (Collection<ServiceDescription>) remoteServer.getServices()) {
            this.registerCommand(service.name, serviceShellCommand);
        }
    }

    /**
     * Builds the input entry for an ":in" argument. A source of the form "variable:/name" is
     * looked up as a shell variable. When the shell is null or the variable is unset, the whole
     * source is opened as an input instead. So "variable:/x" with no x set reaches
     * ServerClient.openInput unchanged, because resolveFilePath rewrites only "file:" sources.
     */
    public static OutputEntry parseInput(final Shell shell, final ParsedCommand parsedCommand) {
        try {
            if (!parsedCommand.name.equals("in")) {
                throw new Exception("Not an input argument.");
            }
            if (parsedCommand.source == null) {
                throw new Exception("Missing :in argument");
            }
            final String source = parsedCommand.source;
            final String variable;
            if (shell == null || !source.startsWith("variable:/")) {
                variable = null;
            } else {
                variable = shell.getVariable(source.substring("variable:/".length()));
            }
            final OutputEntry outputEntry;
            if (variable == null) {
                outputEntry = ServerClient.openInput(resolveFilePath(source));
            } else {
                outputEntry = new ByteArrayOutputEntry("text/plain", variable);
            }
            final String[] args;
            // Qualifiers come in pairs, each name followed by its value, so n advances twice per
            // pair. For example, args {"type", "text/xml"} sets the entry's name to "text/xml",
            // "store" fills its comment field instead, and any other name throws.
            if ((args = parsedCommand.args) != null) {
                for (int n = 0; n < args.length; n++) {
                    final String qualifier;
                    if ((qualifier = args[n]).equals("type")) {
                        n++;
                        outputEntry.name = args[n];
                    } else {
                        if (!qualifier.equals("store")) {
                            throw new Exception("Unknown qualifier '-" + qualifier + "' for input (:" + "in" + ") argument. Expected '-type' only.");
                        }
                        n++;
                        outputEntry.comment = args[n];
                    }
                }
            }
            return outputEntry;
        } catch (Throwable t) {
            // The checked exceptions thrown above leave the method as they are, not wrapped, even
            // though none is declared.
            throw ArcShell.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Builds the output entry for an ":out" argument. overwrite starts true and decompress and
     * readonly start false, and each qualifier's following value is parsed by BooleanType.
     */
    public static ArchiveOutput parseOutput(final ParsedCommand parsedCommand) {
        try {
            if (!parsedCommand.name.equals("out")) {
                throw new Exception("Not an output");
            }
            if (parsedCommand.source == null) {
                throw new Exception("Missing :out argument");
            }
            boolean decompress = false;
            boolean overwrite = true;
            boolean readOnly = false;
            final String[] args;
            if ((args = parsedCommand.args) != null) {
                for (int n = 0; n < args.length; n++) {
                    final String qualifier;
                    if ((qualifier = args[n]).equals("decompress")) {
                        n++;
                        decompress = BooleanType.parseBooleanOrFalse(args[n]);
                    } else if (qualifier.equals("overwrite")) {
                        n++;
                        overwrite = BooleanType.parseBooleanOrFalse(args[n]);
                    } else {
                        if (!qualifier.equals("readonly")) {
                            throw new Exception("Unknown qualifier '-" + qualifier + "' for output (:" + "in" + ") argument. Expected '-type' only.");
                        }
                        n++;
                        readOnly = BooleanType.parseBooleanOrFalse(args[n]);
                    }
                }
            }
            // Only the decompressing output uses overwrite and readonly. For example, args
            // {"decompress", "true", "overwrite", "false"} gives openDecompressOutput(path, false,
            // false). Without decompress both flags are ignored and openOutput gets only the path.
            if (decompress) {
                return ServerClient.openDecompressOutput(resolveFilePath(parsedCommand.source), overwrite, readOnly);
            }
            return ServerClient.openOutput(resolveFilePath(parsedCommand.source));
        } catch (Throwable t) {
            throw ArcShell.<RuntimeException>sneakyThrow(t);
        }
    }

    // Resolves a relative "file:" path against the directory of the current path.
    private static String resolveFilePath(final String s) {
        // A source that is not "file:", or is already absolute as "file:/...", passes through
        // unchanged.
        if (!s.startsWith("file:")) {
            return s;
        }
        if (s.startsWith("file:/")) {
            return s;
        }
        final String currentPath;
        // Without a current path there is nothing to resolve against, and a remainder holding a
        // colon, checked next, is also left as it is.
        if ((currentPath = PathStack.instance().currentPath()) == null) {
            return s;
        }
        final String relative;
        if ((relative = s.substring(5)).indexOf(':') != -1) {
            return s;
        }
        // Example: current path "/data/jobs/run.tcl" and source "file:out/a.txt" give parent
        // "/data/jobs", joined path "/data/jobs/out/a.txt" and result "file:/data/jobs/out/a.txt".
        // A current path with no slash gives a null parent.
        final int lastIndex = currentPath.lastIndexOf("/");
        final String parent = lastIndex == -1 ? null : currentPath.substring(0, lastIndex);
        final String joined = PathUtils.joinPath(parent, relative, "/");
        final String normalized = PathUtils.normalizePath(joined, "/", ".", "..");
        // A leading slash is added when the normalized path lacks one, so every rewritten result
        // starts with "file:/".
        return "file:" + (normalized.startsWith("/") ? normalized : "/" + normalized);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because T is erased, the cast is unchecked and the throwable leaves unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)", so the
        // compiler treats that path as ending there.
        throw (T) thrown;
    }
}
