package app;

import java.util.Vector;

/*
 * Represents the parsed form of a shell command: the command name, its arguments, the source
 * text and a vector of items.
 */
public final class ParsedCommand {
    /**
     * All values, including the args array and items vector, are stored by reference.
     */
    public ParsedCommand(String name,String[] args,String source,Vector items){
        this.name = name;
        this.args = args;
        this.source = source;
        this.items = items;        
    }

    public String name;
    public String[] args;
    public String source;
    public Vector items;
}
