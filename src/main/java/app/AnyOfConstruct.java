/*
 * Matches a source when at least one listed construct matches it, testing them in list order.
 */
package app;

import arc.file.matching.FileSystemCompiler;

import java.io.IOException;
import java.util.List;

public final class AnyOfConstruct extends Construct {

    private List constructs;

    public AnyOfConstruct(String name, List constructs)
    {
      super(null);
      this.constructs = constructs;
    }

    @Override
    public final boolean matches(FileSystemCompiler compiler, FileSource source)
      throws IOException
    {
      // Returns on the first match, so later constructs are skipped; an empty list yields false.
      for (int i = 0; i < constructs.size(); i++) {
        if (((Construct)constructs.get(i)).matches(compiler, source)) {
          return true;
        }
      }

      return false;
    }
}
