/*
 * Implements the varsub command. Leading -name and -name=value arguments become VarOption entries.
 * The last argument, the text, is handed to VarSubstitutor.substitute together with a
 * VariableSource built from the shell and those options. DIRECTIVES holds the compiled directive
 * syntax.
 */
package arc;

import app.Command;
import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Variable substitution command
 */
public final class VarsubCommand implements Command
{
    /** A directive: its name and the variable or file it names. */
    static final Pattern DIRECTIVES;

    static {
        // Matches "<!--#mf:" plus one of five directive names, one space, a name of word
        // characters and dots, optional spaces, then "-->". For "<!--#mf:variable user.name -->",
        // group 1 is "variable" and group 2 is "user.name".
        DIRECTIVES = Pattern.compile("<!--#mf:(variable|ifdef|ifndef|endif|include) ([\\w\\.]+)[ ]*-->");
    }

    public final void printHelp(PrintStream ps)
    {
        ps.println("Looks for directives of the form \"<!--#mf:directive xx-->\" (where 'directive' is one of [variable,ifdef,ifndef,endif,include]). If directive is 'variable' then replaces 'xx' with the value of variable 'xx' from the corresponding variables calling environment. Directive 'include' expects 'xx' to be a path to another resource to include. Directive 'ifdef' and the variable named 'xx' exists, includes the text upto the corresponding 'endif'. 'ifndef' includes text if the specified variable does not exist. Variables can also be passed directly to 'varsub' and have priority over shell variables. Usage: 'varsub ?-var? ?-var=value? $text'");
    }

    public VarsubCommand() {}

    public final String execute(Shell shell, String name,
                                String[] argv, PrintStream ps)
                                throws Exception
    {
        if(argv == null || argv.length == 0)
            throw new Exception("Invalid number of arguments. Expected 'varsub ?-var? ?-var=value? <text>'");

        // vec stays null when only the text is given.
        Vector vec = null;
        if(argv.length > 1) {
            vec = new Vector(argv.length-1);
            String val;

            // Every argument except the last must start with '-', otherwise the call fails with
            // the usage message.
            for(int i = 0; i < argv.length-1; i++) {
                val = argv[i];
                if(!val.startsWith("-"))
                    throw new Exception("Invalid number of arguments. Expected 'varsub ?-var? ?-var=value? <text>'");
                else {
                    // The split happens at the first '=': "-a=b=c" gives name "a" and value "b=c",
                    // while "-x" gives name "x" with a null value.
                    int epos = val.indexOf('=');
                    if(epos == -1) {
                        vec.add(new VarOption(val.substring(1), null));
                    } else
                        vec.add(new VarOption(val.substring(1, epos), val.substring(epos+1)));
                }
            }
        }

        // The text is always the last argument, after any options.
        String string = argv[argv.length-1];
        return VarSubstitutor.substitute(
            string,
            new VariableSource(shell, vec),
            null
        );
    }
}
