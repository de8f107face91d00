package app;

import java.util.Hashtable;

/**
 * Holds state about a wrapped command.
 */
public final class CommandWrapper {
    /**
     * The table holding this wrapper's entry.
     */
    Hashtable table;
    /**
     * The name of the entry for this wrapper.
     */
    String name;
    /**
     * The namespace of the wrapper.
     */
    public NamespaceEntry namespace;
    /**
     * The object backing up this wrapper.
     */
    public CommandHandler target;
    boolean enabled;
    public CommandInfo info;

    CommandWrapper() {
        
    }
    
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Wrapper for ");
        if (namespace != null) {
            buf.append(namespace.fullName);
            // The global namespace "::" already ends in a separator. For example, ::foo with name
            // bar gives ::foo::bar.
            if (!namespace.fullName.equals("::")) 
                buf.append("::");
        }
        // The name is printed only when the wrapper belongs to a table.
        if (table != null)
            buf.append(name);
        // target must be set before toString is called.
        buf.append(" -> ").append(target.getClass().getName());
        return buf.toString();
    }
}
