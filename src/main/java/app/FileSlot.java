/*
 * Holds at most one File: takeFile returns it once and empties the slot, getFile(0) reads it
 * without emptying, and setFile and accepts never refill it.
 */
package app;

import java.io.File;

/**
 *  Self-consuming file handle.
 *
 */

public final class FileSlot implements FileSource, Cloneable {
    private File file;

    public FileSlot(File f) {
      file = f;
    }

    public final boolean hasFile() {
      if (file == null)
        return false;
      else
        return true;
    }

    public final File takeFile() {
      if (file == null)
        return null;
      File result = file;
      file = null;
      return result;
    }

    public final File getFile(int ndx) {
      if (ndx == 0)
        return file;
      else
        return null;
    }

    public final void setFile(File f) {
      // Ignored
    }

    public final boolean accepts(File f) {
      return false;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
      return super.clone();
    }
}
