package app;

import java.util.Map;

/**
 * What ArgParser read: the positional arguments and the boolean options given.
 */
public final class ParsedArgs {

    public final String[] args;

    private final Map<String, Boolean> options;

    ParsedArgs(String[] args, Map<String, Boolean> options) {
        this.args = args;
        this.options = options;
    }

    public String getArg(int i, String def) {
        return i < args.length ? args[i] : def;
    }

    public boolean getBoolean(String name, boolean def) {
        Boolean b = options.get(name);
        return b == null ? def : b;
    }
}
