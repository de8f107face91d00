/*
 * Matches a directory when child matches the DirectoryHandle built over it, retesting after each
 * takeFile until hasFile is false.
 */
package app;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.io.IOException;

public final class DescendantsConstruct extends FileConstruct {

    private Construct child;

    public DescendantsConstruct(String name, Construct child)
    {
      super(null);
      this.child = child;
    }

    @Override
    public final boolean matches(FileSystemCompiler compiler, FileSource source)
      throws IOException
    {
      File file;
      // A source whose file 0 is not a directory, or a handle that runs out without a match,
      // yields false.
      if ((file = source.getFile(0)).isDirectory())
      {
        DirectoryHandle handle = new DirectoryHandle(file);
        while (handle.hasFile())
        {
          if (child.matches(compiler, handle))
            return true;
          handle.takeFile();
        }

      }

      return false;
    }
}
