package app;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Allows to match a regular expression against
 *  filename.
 */
public final 
class RegexNameMatch
extends Construct 
{
  private String pattern;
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
  public RegexNameMatch
  (String label, int kind, String pattern)
  { super(null);
    
    this.pattern = pattern;
    this.kind = kind;
    
    ignoreCase = false;
    
  }
  
  /**
   * Example: the name a.txt with pattern a fails, because Matcher.matches needs the whole name to
   * fit.
   */
  @Override
  public final boolean  
  matches(FileSystemCompiler compiler, FileSource ancestry)
  {
    File tfile = ancestry.fileAt(0);
    String filename = tfile.getName();
    // The pattern is compiled again on every call, so ignoreCase takes effect as read at match
    // time.
    Pattern pptn =
      ignoreCase?
        Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
        :Pattern.compile(pattern);
    Matcher pmatch = pptn.matcher(filename);
    if (!pmatch.matches())
    { return false;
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
