/*
 * A construct whose match test accepts any ancestry without looking at its files.
 */
package app;

import arc.file.matching.FileSystemCompiler;

/**
 *  Matches anything.
 */
public final 
class AlwaysMatch
extends Construct 
{
  /**
   */
  public AlwaysMatch(String label)
  { super(null);
  }
  
  @Override
  public final boolean  
  matches(FileSystemCompiler compiler, FileSource ancestry)
  {
    return true;
  }  
}
