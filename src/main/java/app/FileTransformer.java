package app;

import java.io.File;
import java.util.List;

/** Generic interface for objects that can transform files. The registered
 * transformer will transform a source file into the specific target file. */

public interface FileTransformer {

    /** Perform a transformation from source file to target file. */
    public void transform(File from, File to) throws Exception;

    /** @return the results of the transformation. */
    public List getResults(); 
}
