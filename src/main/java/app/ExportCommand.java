/*
 * Shell command that reads or sets a shell variable. One argument returns its value; two arguments
 * set it and return the new value.
 */
package app;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;

/*
 * Implements the shell 'export' command.
 */
public final class ExportCommand implements CommandNode{
    /**
     * Print simple help
     */
    public final void printHelp(PrintStream out){
        out.println("Returns or sets a variable to be exported from the script. Usage: \"export varName ?newValue?\"");
    }
    
    /**
     * Execute the export command.
     */
    @SneakyThrows
    public final String execute(Shell sh,String cmd,String[] args,PrintStream out){
        // Null, empty or more than two arguments are rejected; the checked exception escapes
        // undeclared through @SneakyThrows.
        if( args==null || args.length <= 0 || args.length > 2){
            throw(new Exception(" wrong # args: should be \"export varName ?newValue?\""));
        }
        String varName = args[0];
        String value   = null;
        if( args.length > 1 ){
            value = args[1];
            sh.setLocalVariable(varName,value);
        }else{
            // Without a value, the variable's current value is read and returned.
            value = sh.getVariable(varName);
        }                
        return(value);
    }
}
