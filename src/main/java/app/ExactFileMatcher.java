package app;

import java.io.File;
import java.util.List;

/**
 * Matches files that are equal to the supplied reference file.
 */
final public class ExactFileMatcher extends FileNameMatcher
{
    /**
     * marker is not used; only knownType is kept.
     */
    public ExactFileMatcher(boolean knownType, byte marker) {
        this(knownType);
    }

    private ExactFileMatcher(boolean knownType) {
        super(knownType);
        this.depth = 0;
    }

    @Override
    public List find(File folder, File reference) {

        this.matches = null;

        // Only the given folder is visited; nothing beneath it is walked.
        this.visit(folder);

        return this.matches;
    }

    /**
     * Returns true if the provided file equals the reference file.
     */
    @Override
    public boolean accepts(File object, File reference) {

        // File.equals compares pathnames, so a relative and an absolute path to the same file do
        // not match.
        return (object == null) ? false : object.equals(reference);
    }
}
