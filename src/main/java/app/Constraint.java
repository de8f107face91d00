package app;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * An extra constraint on the values of a type. Also compares two files for the diff tool.
 */
public class Constraint
{
    public boolean isSame(Constraint other)
    {
        return equals(other);
    }

    /**
     * Returns -1 when the files are identical, else the offset of the first difference (the
     * shorter length when one file is a prefix of the other).
     */
    public static long firstDifference(File a, File b) throws IOException
    {
        return Files.mismatch(a.toPath(), b.toPath());
    }
}
