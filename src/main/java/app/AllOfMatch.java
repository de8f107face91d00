/*
 * Matches when every construct in the list accepts the ancestry's first file, stopping at the
 * first one that refuses it. Consuming does not go through the list: it selects the stored profile
 * on the compiler and hands the whole ancestry to compiler.consume.
 */
package app;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 *  Matches a file that all of the constructs match.
 */
public final 
class AllOfMatch
extends Construct
{
  private String profileName;
  
  public List constructs = null;
  
  public AllOfMatch
  (String label,
   List constructs,
   String profile
  )
  { super(null);
      
    this.constructs = constructs;
    profileName = profile;
  }
  
  @Override
  public final boolean matches
  (final FileSystemCompiler compiler,
   final FileSource ancestry
  )
  throws IOException
  {
    File tfile = ancestry.fileAt(0);
    boolean match = true;
    Construct matcher;
    // An empty list never enters the loop, so match stays true and any file matches.
    for (int ii=0; ii<constructs.size(); ii++)
    {
      matcher = (Construct)constructs.get(ii);
      // Each construct sees only the first file, wrapped alone in a new FileSlot, rather than the
      // caller's whole ancestry.
      if (!matcher.matches
             (compiler, 
              new FileSlot(tfile)))
      { 
        match = false;
        break;
      }
    }
    return match;
  }
  
  @Override
  public final boolean consume
  (final FileSystemCompiler compiler,
   final FileSource ancestry, 
   final Consumer   consumer,
   final boolean    logical,
   final boolean    encapsulation
  )
  throws ConstructMetadataException, ExTerminated, IOException
  {
     
    // The profile is selected on the compiler before consuming; FileSystemCompiler.consumeEntry
    // puts the one before back when the entry is done.
    compiler.selectProfile(profileName);
    
    return compiler.consume(ancestry, consumer, logical, encapsulation, true);
    
  }
  
  
}
