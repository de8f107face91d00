package app;

import java.io.File;

/**
 *  Matches name of file to another file.
 */
public final 
class SiblingNameMatch
extends FileNameMatcher 
{
  private String extension;
  /**
   *  whether or not the extension 
   *  specifies the dot that leads it.
   */
  private boolean includesDot;
  /**
   *  whether the extension to match must match by case 
   */
  private boolean caseSensitive;
  /**
   *  @param ext the filename extension to test for.
   *  @param hasdot whether the extension includes the leadin dot (or other character)
   *         of the extension
   *  @param caseSens whether the extensions to look for are case sensitive or not.
   *  @param depth how many folder levels below are searched.
   *  @param knownType passed on to FileNameMatcher.
   */
  public SiblingNameMatch
  (String ext,
   boolean hasdot,
   boolean caseSens,
   int depth,
   boolean knownType
  )
  {
    super(knownType);
    
    this.depth = depth;
    
    extension = ext;
    
    includesDot = hasdot;
    
    caseSensitive = caseSens;
  }
  
  @Override
  public final boolean  
  matchesSibling
  (File parent, File sibling)
  {
    String ext;
    
    // A null parent never matches.
    if (parent != null)
    {
      String siblingFilename = sibling.getName();
      int dot;
      // Sibling name up to its last dot. No dot, or a dot only at index 0 as in ".cfg", keeps the
      // whole name.
      ext = siblingFilename == null? 
              null 
              :
              ((dot = siblingFilename.lastIndexOf('.')) > 0)?
       siblingFilename.substring(0,dot) : siblingFilename;

      // The extension is lowercased and given a leading dot when it has none. Example: sibling
      // foo.xml with extension XSD and no dot expects the parent to be named foo.xsd.
      String ext0 = extension.toLowerCase();
      if (!includesDot)
      { if (!ext0.startsWith("."))
        { ext0 = "."+ext0;
        }
      }
      ext = ext+ext0;
      // Only the comparison with the parent's name follows caseSensitive.
      if (caseSensitive)
      { 
        if (parent.getName().equals(ext))
        { 
          return true;
        }
      }
      else
      { 
        if (parent.getName().equalsIgnoreCase(ext)) 
        { 
          return true;
        }                  
      }
    }
    
    return false;
    
  }

  
}
