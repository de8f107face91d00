package app;

import java.io.File;
import java.util.List;

/** Provider of matches between a source file and a target file. */
public interface FileMatchProvider {
    /** Locate matches for the given source file and target file.
      * @param source the source file with content
      * @param target file containing matching data
      * @return the list of matches, if any */
    public List match(File source, File target);

    /** @return true if this provider is enabled for processing. */
    public boolean isEnabled();

    /** reset the provider to begin matching a new archive */
    public void reset();
}
