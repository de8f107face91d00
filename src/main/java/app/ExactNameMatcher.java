package app;

import java.io.File;

/**
 * File name filter that matches names exactly against a supplied name.
 * Matching results are affected by the <code>caseSensitive</code> parameter.
 */
final public class ExactNameMatcher extends FileNameMatcher
{
    /**
     * Compared only with the last name element of the file, never with the full path.
     */
    private String  name;
    private boolean caseSensitive;

    public ExactNameMatcher(String  name,
                             boolean caseSensitive,
                             int     depth,
                             boolean knownType)
    {
        super(knownType);
        this.depth = depth;
        this.name = name;
        this.caseSensitive = caseSensitive;
    }

    @Override
    public boolean accepts(File object, File reference) {

        // A null file is never accepted.
        if (object == null)
            return false;

        if (this.caseSensitive) {
            return object.getName().equals(this.name);
        } else {
            // Case-insensitive, so "A.XML" is accepted when the name is "a.xml".
            return object.getName().equalsIgnoreCase(this.name.toLowerCase());
        }
    }

} //class: ExactNameMatcher
