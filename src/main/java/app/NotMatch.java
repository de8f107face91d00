/*
 * Inverts the match result of a single inner construct. Consuming, however, delegates unchanged to
 * the inner construct, so consume runs the inner construct's logic on an ancestry that it itself
 * did not match.
 */
package app;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.IOException;

/**
 *   "NOT" the content in this element
 */
public final 
class NotMatch
extends Construct
{
  private Construct inner;
  
  public NotMatch(Construct construct)
  { super(null);
    
    inner = construct;
    
  }
  
  @Override
  public final boolean matches
  (final FileSystemCompiler compiler,
   final FileSource ancestry
  )
  throws IOException
  {
    if (inner.matches(compiler, ancestry))
    { return false;
    }
    return true;
  }
  
  @Override
  public final boolean consume
  (final FileSystemCompiler compiler,
   final FileSource ancestry, 
   final Consumer   consumer,
   final boolean     logical,
   final boolean     encapsulation
  )
  throws ConstructMetadataException, ExTerminated, IOException
  { 
    
    return inner.consume
      (compiler, ancestry, consumer, logical, encapsulation);
    
  }
  
  
}
