package app;

import java.io.File;

/**
 * The files a construct is matched against: index 0 is the current file, later indexes its
 * following siblings.
 */
public interface FileSource
{
    boolean hasFile();

    File takeFile();

    File getFile(int ndx);

    void setFile(File f);

    boolean accepts(File f);

    default File fileAt(int ndx)
    {
        return getFile(ndx);
    }

    default File first()
    {
        return getFile(0);
    }

    default boolean isConsumed(File f)
    {
        return false;
    }

    default void markConsumed(File f)
    {
    }
}
