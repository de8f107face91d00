package app;

import arc.mf.aterm.ExInvalidArgument;

import java.io.IOException;

/**
 * Passes errors to the error listener of an {@link ErrorSource}.
 */
public class ErrorReporter {
    /**
     * Source whose error listener receives reported errors.
     */
    ErrorSource handler;
    /**
     * Passes an exception to the source's error listener, if one is set.
     */
    public void reportError(Throwable e) {
        // Requires a source. The no-argument constructor leaves handler null.
        if (handler.errorListener != null) {
            handler.errorListener.onError(e);
        }
    }
    
    ErrorReporter(ErrorSource handler) {
        this.handler = handler;
    }
    
    public ErrorReporter() {
        
    }

    /**
     * Checks that the number of arguments given to a command lies within the given bounds.
     */
    public static void checkArgs(String usage, String[] args, int argsmin, int argsmax) {
        // Null args count as zero arguments. For example, with min 1 and max 2, no arguments gives
        // "must be specified" and three gives "Too many".
        int argc = args == null ? 0 : args.length;
        if (argc < argsmin)
            if (argc == 0)
                throw new ExInvalidArgument(String.format("Arguments must be specified to command '%s'.", usage));
            else 
                throw new ExInvalidArgument(String.format("Not enough arguments specified to command '%s'.", usage));
        // When argsmax is 0, any argument at all gets the "No arguments" message.
        if (argc > argsmax)
            if (argsmax == 0)
                throw new ExInvalidArgument(String.format("No arguments can be specified to command '%s'.", usage));
            else
                throw new ExInvalidArgument(String.format("Too many arguments specified to command '%s'.", usage));
   
    }
    
    /**
     * Reads the whole stream and returns its content as text.
     */
    public static String readStream(ArchiveEntryStream s) throws IOException {
        GrowableByteArrayStream b = new GrowableByteArrayStream((int)s.length());
        StreamCopier.copy(s, b);
        return b.toText();
    }
    
}
