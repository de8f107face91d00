package app;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 *  Allows to match an exact name of a file or folder
 *  (case-insensitive if ignoreCase is set).
 */
public final 
class ExactNameMatch
extends Construct 
{
  private String name;
  /**
   *  1 = file, 2 = folder, 3 = either.
   */
  private int kind = 3;
  /**
   *  defaults to false.
   */
  public boolean ignoreCase;
  /**
   */
  public ExactNameMatch
  (String label, int kind, String name)
  { super(null);
    
    this.name = name;
    this.kind = kind;
    
    ignoreCase = false;
    
  }
  
  /**
   * The whole file name must equal name. kind 1 also needs a plain file, 2 a directory, and any
   * other value accepts either.
   */
  @Override
  public final boolean  
  matches(FileSystemCompiler compiler, FileSource ancestry)
  {
    // Only the first file of the ancestry is tested.
    File tfile = ancestry.fileAt(0);
    String filename = tfile.getName();
    if (ignoreCase)
    {
      if (!name.equalsIgnoreCase(filename))
      { return false;
      }
    }
    else
    {
      if (!name.equals(filename))
      { return false;
      }
    }
    if (kind == 1)
    {
      if (tfile.isFile()) 
      { return true;
      }
    }
    else if (kind == 2)
    {
      if (tfile.isDirectory())
      { return true;
      }
    }
    else
    {
      return true;
    }
    
    return false;
    
  }  
}
