package app;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.IOException;

/**
 *  Refers to a construct by name; it is looked up
 *  from the compiler on first use.
 */
public final 
class NamedReference
extends Construct
{
  private String constructName;
  private Construct resolved;
  
  public NamedReference(String label, String name)
  { super(null);
  
    constructName = name;
    
    resolved = null;
    
  }
  
  /**
   */
  private synchronized 
  Construct resolve
  (FileSystemCompiler compiler)
  { 
    // Synchronized so that concurrent callers do one lookup. A non-null result is cached for good,
    // while a null result is looked up again next call.
    if (resolved == null)
    {
      resolved = compiler.findConstruct(constructName);
    }
    return resolved;
  }
  
  @Override
  public final boolean matches
  (final FileSystemCompiler compiler,
   final FileSource ancestry
  )
  throws IOException
  {
    // The compiler given on the first successful lookup fixes the target for all later calls. A
    // name no profile defines matches nothing.
    Construct construct = resolve(compiler);
    return construct != null && construct.matches(compiler, ancestry); 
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
    Construct construct = resolve(compiler);
    return construct != null && construct.consume
      (compiler, ancestry, consumer, logical, encapsulation);
  }
  
  
}
