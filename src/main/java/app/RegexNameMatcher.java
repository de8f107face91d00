/*
 * Accepts a file when its name fully matches a regular expression that is compiled once in the
 * constructor, with or without case sensitivity. In verbose mode each comparison is printed to
 * standard output.
 */
package app;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class RegexNameMatcher extends FileNameMatcher
{
    private Pattern pattern = null;
    private boolean caseSensitive = false;

    public RegexNameMatcher(String  name,
                            boolean caseSensitive,
                            int     depth,
                            boolean knownType)
    {
        super(knownType);
        this.depth = depth;
        this.caseSensitive = caseSensitive;

        if (this.caseSensitive) {
            this.pattern = Pattern.compile(name);
        } else {
            this.pattern = Pattern.compile(name, Pattern.CASE_INSENSITIVE);
        }
    }

    @Override
    public boolean accepts(File object, File reference)
    {
        String msg;

        if (object == null)
            return false;

        // Only the file's name is tested, never its path, and matches() needs the whole name:
        // "a.*\.txt" accepts "abc.txt" but not "xabc.txt".
        Matcher matcher = this.pattern.matcher(object.getName());

        if (verbose) {

            msg = "\t\tComparing: '" + object.getName() + "' to '" + this.pattern + "'" +
                ((this.caseSensitive) ? "(Case Sensitive)" : "");

            System.out.println(msg);
        }

        return matcher.matches();
    }

} //class: RegexNameMatcher
