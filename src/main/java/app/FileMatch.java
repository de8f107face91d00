/*
 * Matches when the ancestry's first file is an existing plain file; directories and missing paths
 * fail File.isFile.
 */
package app;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 *  Matches against a plain file.
 */
public final 
class FileMatch
extends Construct 
{
  /**
   */
  public FileMatch(String label)
  { super(null);
  }
  
  @Override
  public final boolean  
  matches(FileSystemCompiler compiler, FileSource ancestry)
  {
    File tfile = ancestry.fileAt(0);
    if (tfile.isFile())
    { return true;
    }
    return false;
  }  
}
