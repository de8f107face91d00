package app;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;

/*
 * Represents a simple shell command which escapes a string so that special characters such as
 * <> are escaped.
 *      ssafe <string>            - returns a safe version of the string with <> escaped etc
 */
public final class SafeStringCommand implements CommandNode {
    /**
     * Create the safe string command.
     */
    public SafeStringCommand(){
    }

    /**
     * Print usage help.
     */
    public final void printHelp(PrintStream out){
        out.println("Converts a string to a 'safe' shell value where characters like '<' and '>' are converted "+
            "to '\\\\<' and '\\\\>' etc. E.g. 'ssafe <string>'");
    }
    
    @SneakyThrows
    public final String execute(Shell shell,String cmd,String[] args,PrintStream out) {
        if( args == null || args.length != 1)throw(new Exception("Invalid number of arguments. Expected ssafe <string>"));
        String safe   = args[0];
        // Null or empty input is returned unchanged.
        if( safe==null || safe.length()==0)return(safe);
        // The Java literal "\\\\>" yields two backslashes followed by '>'. This applies only when
        // the whole argument is the bracket.
        if( safe.equals(">") )return("\\\\>");
        if( safe.equals("<") )return("\\\\<");
        // Any other string, including one that contains angle brackets, goes to escapeQuotes with
        // '"' and a backslash.
        return( LoggingConsumer.escapeQuotes(safe,"\\",'"'));
    }
}
