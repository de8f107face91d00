/*
 * Shell command that runs a script file or URL in the current shell, optionally setting variables
 * and echo for the run. The script path is pushed on the thread's path stack so that nested
 * sources resolve relative to it. The stack and the echo setting are restored afterwards.
 */
package app;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Implements the shell 'source' command.
 */
public final class SourceCommand implements CommandNode{
    /**
     * Print simple help
     */
    public final void printHelp(PrintStream out){
        out.println("Executes an external script. Usage is 'source ?-url? ?-verbose? ?-var=value? fileName'");
    }
    
    /**
     * Execute the source command.
     */
    @SneakyThrows
    public final String execute(Shell sh,String cmd,String[] args,PrintStream out) {
        if( args==null || args.length <= 0 )throw(new Exception("Wrong number of arguments. Usage is 'source ?-url? ?-verbose? ?-var=value? fileName'"));
        int index        = 0;
        boolean isUrl    = false; 
        boolean isVerbose = false;
        Map variables     = new LinkedHashMap();
        // Options are read while arguments start with '-'; the first other argument ends them.
        for( ; index<args.length && args[index].charAt(0)=='-'; index++ ){
            String arg = args[index];
            // An option. Check its name.
            if( arg.length() == 1 )throw(new RuntimeException(String.format("'-' must be followed by the option name for command '%s'.",cmd)));
            if( arg.equalsIgnoreCase("-url")){
                isUrl = true;
            }else if( arg.equalsIgnoreCase("-verbose")){
                isVerbose = true;
            }else{
                int pos = arg.indexOf('=');
                // An '=' is required with at least one character after it: '-x=1' passes, while
                // '-x=' fails because its '=' sits at the last index.
                if( pos < 0 || pos > arg.length()-2)
                    throw(new Exception("Missing value for variable: expected -var=value"));
                String name  = arg.substring(1,pos);
                String value = arg.substring(pos+1);
                // Variable names are lowercased, so -Var=1 and -var=2 share one key and the later
                // value wins.
                variables.put(name.toLowerCase(),value);
            }
        }
        // Exactly one file name must follow the options.
        if( index != args.length-1 )throw(new RuntimeException("Invalid usage: Usage is 'source ?-url? ?-verbose? ?-var=value? fileName'"));        
        String name = args[index];
        String result = null;
        PathStack pathStack = PathStack.instance();
        pathStack.push(name);
        try{
            boolean loggingEnabled = sh.echoEnabled;            
            ArchiveEntryStream source = pathStack.open(isUrl);
            try{
                sh.setVariables(variables);
                sh.echoEnabled = isVerbose;
                result = sh.evaluate(name,source,null);
            }finally{
                source.close();
                sh.echoEnabled = loggingEnabled;
            }
        }finally{
            // Popping in finally keeps the path stack balanced when opening or evaluating throws.
            pathStack.pop();
        }
        return(result);
    }
}
