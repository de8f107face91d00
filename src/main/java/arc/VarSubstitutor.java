package arc;

import app.ArchiveEntryStream;
import app.PathStack;

import java.nio.charset.StandardCharsets;
import java.util.Stack;
import java.util.regex.Matcher;

/**
 * Applies the varsub directives to a text: 'variable x' becomes the value of x, the text between
 * 'ifdef x' or 'ifndef x' and the next 'endif' is kept only when x is defined or not defined, and
 * 'include x' becomes the substituted text of the file x.
 */
public final class VarSubstitutor
{
    /**
     * Included names are resolved in base, or when base is null, against the script being run
     * (as 'source' resolves them).
     */
    public static String substitute(String text, VariableSource vars, String base)
        throws Exception
    {
        Matcher m = VarsubCommand.DIRECTIVES.matcher(text);
        StringBuilder out = new StringBuilder();
        // For each open ifdef/ifndef, whether text was being dropped before it.
        Stack outer = new Stack();
        boolean dropping = false;
        int last = 0;
        while(m.find()) {
            if(!dropping)
                out.append(text, last, m.start());
            last = m.end();
            String directive = m.group(1), name = m.group(2);
            if(directive.equals("endif")) {
                if(outer.isEmpty())
                    throw new Exception("'endif " + name + "' without ifdef or ifndef");
                dropping = ((Boolean)outer.pop()).booleanValue();
            } else if(directive.startsWith("if")) {
                outer.push(Boolean.valueOf(dropping));
                dropping = dropping || (vars.lookup(name) == null) == directive.equals("ifdef");
            } else if(!dropping && directive.equals("variable")) {
                String value = vars.lookup(name);
                if(value == null)
                    throw new Exception("Variable '" + name + "' is not defined");
                out.append(value);
            } else if(!dropping) {
                out.append(substitute(include(base == null ? name : base + "/" + name), vars, base));
            }
        }
        if(!dropping)
            out.append(text.substring(last));
        return out.toString();
    }

    private static String include(String path) throws Exception
    {
        PathStack paths = PathStack.instance();
        paths.push(path);
        try {
            ArchiveEntryStream in = paths.open(false);
            try {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            paths.pop();
        }
    }
}
