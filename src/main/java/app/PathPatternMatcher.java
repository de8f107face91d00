/*
 * Matches files by their path relative to a base folder, either against a regular expression or by
 * plain, optionally case-insensitive, equality. find sets basePath from its folder argument,
 * clears matches and calls walk. accepts depends on that basePath, so find must run before accepts
 * is used.
 */
package app;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class PathPatternMatcher extends FileNameMatcher
{
    private String  pattern;
    private boolean regex;
    private Pattern compiledPattern = null;
    private boolean caseSensitive;
    private String basePath;

    public PathPatternMatcher(String      pattern,
                                      boolean     regex,
                                      boolean     caseSensitive,
                                      int         depth,
                                      boolean     knownType) {
        super(knownType);
        this.depth = depth;
        this.pattern = pattern;
        this.regex = regex;
        this.caseSensitive = caseSensitive;
        this.basePath = null;

        // The pattern is compiled only in regex mode. Otherwise compiledPattern stays null and the
        // raw string is compared.
        if (this.regex) {
            if (!this.caseSensitive) {
                this.compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            } else {
                this.compiledPattern = Pattern.compile(pattern);
            }
        }
    }

    @Override
    public List find(File folder, File reference) {
        String base;

        // For a file such as /data/in/a.txt, base is "/a.txt" and basePath becomes "/data/in".
        // replace removes every occurrence of that text, not just the trailing one.
        if (folder.isDirectory()) {
            this.basePath = folder.getAbsolutePath();
        } else {
            base = File.separatorChar + folder.getName();
            this.basePath = folder.getAbsolutePath().replace(base, "");
        }

        this.matches = null;

        this.walk(folder, reference);

        return this.matches;
    }

    /**
     * Returns true if the result of removing the 'base' portion
     * of the provided 'target' path matches the configured pattern.
     */
    @Override
    public boolean accepts(File object, File reference) {
        if (object == null)
            return false;

        // With basePath "/data/in", the file /data/in/sub/x.tif gives "/sub/x.tif". The leading
        // separator stays, so patterns must include it.
        String path = object.getAbsolutePath().replace(this.basePath, "");

        String msg;
        
        if (this.regex) {

            if (this.verbose) {

                msg = "\t\tComparing: '" + path + "' to '" + this.compiledPattern + "'" +
                    ((this.caseSensitive) ? "(Case Sensitive)" : "");

                System.out.println(msg);
            }

            // matches() must cover the whole relative path: ".*\.tif" matches "/sub/x.tif", but
            // "x\.tif" does not.
            Matcher matcher = this.compiledPattern.matcher(path);
            return matcher.matches();

        } else {

            if (this.verbose) {
                msg = "\t\tComparing: '" + path + "' to '" + this.pattern + "'" +
                    ((this.caseSensitive) ? "(Case Sensitive)" : "");

                System.out.println(msg);
            }

            // Without regex mode the whole relative path must equal the pattern string.
            if (this.caseSensitive) {
                return this.pattern.equals(path);
            } else {
                return this.pattern.equalsIgnoreCase(path);
            }
        }
    }
}
