package arc;

import arc.shell.Shell;

import java.util.Vector;

/**
 * The variables seen by varsub: its own options first, then the shell's variables.
 */
public final class VariableSource
{
    private Shell shell;
    private Vector options;

    public VariableSource(Shell shell, Vector options)
    {
        this.shell = shell;
        this.options = options;
    }

    /**
     * The value of the named variable, "" for an option given without '=', or null when the
     * variable is not defined.
     */
    public String lookup(String name)
    {
        if(options != null) {
            for(int i = 0; i < options.size(); i++) {
                VarOption opt = (VarOption)options.get(i);
                if(opt.name.equals(name))
                    return opt.value == null ? "" : opt.value;
            }
        }
        if(shell.variableExists(name))
            return shell.getVariable(name);
        return null;
    }
}
