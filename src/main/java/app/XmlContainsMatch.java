package app;

import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 *  Matches a file whose XML content contains an
 *  element of the given name.
 */
public final 
class XmlContainsMatch
extends Construct
{
  private String nodeName;
  
  /**
   */
  public XmlContainsMatch(String label, String name)
  { super(null);
  
    nodeName = name;
    
  }
  
  @Override
  public final boolean matches
  (final FileSystemCompiler compiler,
   final FileSource ancestry
  )
  throws IOException
  {
    boolean has = false;
    
    File tfile = ancestry.fileAt(0);
    // The file is opened outside the try, so a missing file still throws IOException. The stream
    // is closed in finally on every later path.
    FileInputStream in = new FileInputStream(tfile);
    try
    {
    
      XmlDoc xmldom = new XmlDoc();
      // Any parse or read failure below gives false rather than an exception.
      XmlElement xmle =
        xmldom.parseStream(in, 1);
      if (xmle != null)
      {
      
        XmlElement node = xmle.resolvePath(nodeName, false);
        if (node != null)
        { has = true;
        }
     
       
      }            

    }
    catch (Throwable t)
    {
      // content that cannot be read counts as no match
      return has;
    }
    finally
    {in.close();
    }
    
    return has;
  }
  
}
