/*
 * Matches a directory holding an entry named childName whose type fits kind: kind 2 needs a
 * directory, kind 1 a regular file, and any other kind accepts any existing entry.
 */
package app;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

public final class ChildTypeConstruct extends FileConstruct {

    private int kind;
    private String childName;

    public ChildTypeConstruct(String name, int kind, String childName)
    {
      super(null);
      this.kind = kind;
      this.childName = childName;
    }

    @Override
    public final boolean matches(FileSystemCompiler compiler, FileSource source)
    {
      File file;
      // Only file 0 of the source is examined, and a non-directory there never matches.
      if ((file = source.getFile(0)).isDirectory())
      {
        file = new File(file, childName);
        if (file.exists())
        {
          switch (kind)
          {
          case 2:
            if (file.isDirectory())
              return true;
            break;
          case 1:
            if (file.isFile())
              return true;
            break;
          default:
            return true;
          }
        }
      }

      return false;
    }
}
