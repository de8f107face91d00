/*
 * Shell command that pauses the current thread for a time given in seconds or milliseconds, then
 * returns null.
 */
package app;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.PrintStream;

/*
 * Implements a shell sleep command e.g. "sleep 10s" or "sleep 2000ms". The default units of time
 * are seconds.
 */
public final class SleepCommand implements CommandNode{
    /**
     * Print simple help
     */
    public final void printHelp(PrintStream out){
        out.println("Causes the shell to pause/sleep for a specified number of seconds or milli-seconds. "+
            "E.g. 'sleep 10s' or 'sleep 2000ms' - if the unit of time is ommitted, then defaults to seconds.");
    }
    
    /**
     * Execute the sleep command.
     */
    @SneakyThrows
    public final String execute(Shell sh,String cmd,String[] args,PrintStream out){
        if( args==null || args.length != 1)throw(new Exception("Expected time to sleep."));
        String time  = args[0];
        boolean isMs = false;
        String spec  = null;
        // The ms suffix is checked before s because '2000ms' also ends in 's' and would otherwise
        // leave '2000m', which does not parse.
        if(time.endsWith("ms")){
            isMs = true;
            spec = time.substring(0,time.length()-2);
        }else if(time.endsWith("s")){
            isMs = false;
            spec = time.substring(0,time.length()-1);
        }else{
            isMs = false;
            spec = time;
        }
        long duration = 0L;
        try{
            duration = Long.parseLong(spec);
            // Seconds are scaled to milliseconds: '10s' gives 10 * 1000 = 10000.
            if( !isMs)duration *= 1000L;
        }catch(NumberFormatException nfe){
            // Non-numeric input such as 'fast' is reported using the original text.
            throw(new Exception("Invalid time specification '"+time+"' - expected time of the form '<number>[s|ms]'"));
        }
        Thread.sleep(duration);
        return(null);
    }
}
