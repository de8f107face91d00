/*
 * Matches when the ancestry's first file is an existing directory; a missing path fails
 * File.isDirectory and so does not match.
 */
package app;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 *  Matches against a directory.
 */
public final 
class DirectoryMatch
extends FileConstruct 
{
  /**
   */
  public DirectoryMatch(String label)
  { super(null);
  }
  
  @Override
  public final boolean  
  matches(FileSystemCompiler compiler, 
          FileSource ancestry)
  {
    File tfile = ancestry.fileAt(0);
    if (tfile.isDirectory())
    { return true;
    }
    return false;
  }  
}
