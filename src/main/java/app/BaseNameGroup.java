/*
 * Groups sibling files, such as foo.xml and foo.properties. The matches method walks the
 * ancestry's unconsumed files, optionally stopping where the base name changes, and tests each
 * against the constructs while counting the distinct required constructs it sees. The consume
 * method walks the files again, marks each one that matches some construct as consumed, and, if
 * this construct is consumable, loads metadata from the first file's folder. It then passes a
 * group name and the file list to compiler.consumeGroup.
 */
package app;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.List;
import java.util.Vector;

/**
 *  Used to match a group of sibling files having the same base-name:
 *  such as  foo.xml  and  foo.properties.
 */
public final class BaseNameGroup
extends Construct
{
  /**  true if all files must have same base name.
   */
  private boolean sameBaseName = true;
  /**  whether base names are compared by case.
   */
  private boolean caseSensitive = true;
  /**  the constructs the files of the group are matched against.
   */
  private List constructs;
  /**
   *  Number of required constructs, all of which must have
   *  a match in the group.
   */
  private int requiredCount;
  /**
   *  @param name not used.
   *  @param consts the set of constructs which must be matched.
   *  @param sameBase true if all files must have same base name
   *         (ie: the same up to their first '.').
   */
  public BaseNameGroup
  (String         name, 
   List           consts, 
   boolean        sameBase,
   boolean        caseSens
  )
  {
    super(null);
     
    constructs = consts;
    
    int reqcount = 0;
    
    List list = consts;
    int ii;
    Construct construct;
    // Counts required constructs once; matches compares its running tally against this total.
    for (ii=0; ii<list.size(); ii++)
    {
      construct = (Construct) list.get(ii);
      if (construct.required)
      { reqcount++;
      }
    }
    
    requiredCount = reqcount;  
     
    sameBaseName = sameBase;
    caseSensitive = caseSens;
    
     
  }
  
  @Override
  public final boolean isGroup()
  {
    return true;
  }
  /**
   *  The file name up to its first '.', or the whole name if it has none.
   */
  private static String baseName(File tfile)
  {
    String basename = null;
  
    String filename = tfile.getName();
    
    // Example: for foo.tar.gz the first dot is at index 3, giving foo; for .profile the dot is at
    // 0, giving an empty base name.
    int ii = filename.indexOf('.');
    if (ii != -1)
    {
      basename = filename.substring(0,ii);
    }
    else
    {
      basename = filename;
    }
    
    return basename;
  }
  
  @Override
  public final boolean matches
  (final FileSystemCompiler compiler,
   final FileSource   ancestry
  )
  throws IOException
  {
    
    File tfile;
    boolean matched = false;
    BitSet bits = null;
    String firstBaseName = null;
    String basename = null;
    int matchedcount = 0;
     
    List  constructs = this.constructs;
     
    boolean sameBase = this.sameBaseName;
    boolean caseSens = this.caseSensitive;
    
    int reqcount = this.requiredCount;
    boolean notstarted = true;
    int consc;
    int ii;
    
    Construct construct;
    
    for (ii=0;
         (tfile = ancestry.fileAt(ii))!=null;
         ii++)
    {
 
      // Files that are already consumed are skipped entirely, so they neither set nor break the
      // base-name run.
      if (!ancestry.isConsumed(tfile))
      {
 
        if (sameBase)
        {
          basename = baseName(tfile);
          // The first unconsumed file fixes the base name that every later file is compared with.
          if (notstarted)
          { firstBaseName = basename;
            notstarted = false;
          }
          else 
          {
            if (caseSens)
            { if (!firstBaseName.equals(basename)) break;
            }
            else
            { if (!firstBaseName.equalsIgnoreCase(basename)) break;
            }                  
          }
        }
      
        // A construct match leaves the labelled block at once, so the ii == 0 check is reached
        // only when the file matched no construct.
        sawone:
        {
          for (consc=0; consc<constructs.size(); consc++)
          {
            construct = (Construct)constructs.get(consc);
            if (!construct.matches(compiler, new FileSlot(tfile)))
            { continue;
            }
            // The BitSet is created on the first match only, so bits still being null at the end
            // means no file matched any construct.
            if (bits == null)
            { bits = new BitSet(constructs.size());
            }
            // Each construct is counted once, so two files hitting the same required construct
            // raise the count only once.
            if (!bits.get(consc))
            { bits.set(consc);
              if (construct.required)
              { matchedcount++;
              }
            }               
            // The first construct that accepts the file wins; later constructs are not tried for
            // it.
            break sawone;             
          }
          // the first file matched no construct at all
          if (ii == 0)
          { break;
          }
        }
        
        
        // The scan ends as soon as every required construct has been seen. With no required
        // constructs, it ends after the first unconsumed file that reaches this point.
        if (matchedcount == reqcount)
        { break;
        }                                
  
      }
      
    }
    
    if (bits != null)
    {
      // Example: with two required constructs, foo.xml matching one and foo.properties matching
      // only an optional one, matchedcount is 1, so the result is false.
      matched = matchedcount >= requiredCount;
    }
    
    return matched;
  }
  
  @Override
  public final boolean consume
  (final FileSystemCompiler compiler,
   final FileSource         ancestry, 
   final Consumer           consumer,
   final boolean               logical,
   final boolean               encapsulation
  )
  throws ConstructMetadataException, ExTerminated, IOException
  {
 
    File tfile;
    
    Vector tfiles = new Vector(constructs.size());
    
    String firstBaseName = null;
    String basename = null;

    List  constructs = this.constructs;
     
    boolean sameBase = this.sameBaseName;
    
    int ii;
    int rr;
    boolean matched;
    Construct construct;
 
    // This scan starts from ancestry.first() and, unlike matches, does not skip consumed files.
    for (ii=0, tfile=ancestry.first();
         tfile!=null;
         tfile=ancestry.fileAt(++ii))
    {

      // The scan stops at the first change of base name.
      if (sameBase)
      {
        basename = baseName(tfile);        
        if (firstBaseName == null)
        { firstBaseName = basename;
        }
        else
        { if (caseSensitive ? !firstBaseName.equals(basename) : !firstBaseName.equalsIgnoreCase(basename))
          { break;
          }
        }
      }

      // A file that matches no construct is left out, but the scan goes on to the next file.
      matched = false;
      
      for (rr=0; rr<constructs.size(); rr++)
      {
        construct = (Construct) constructs.get(rr);
        
        if (!construct.matches(compiler, new FileSlot(tfile)))
        { continue;
        }
        
        matched = true;
        break;
        
      }
      
      if (!matched)
      { continue;
      }
        
      // Marking the file consumed makes later matches calls skip it.
      ancestry.markConsumed(tfile);
      
      tfiles.add(tfile);

    }
     
    if (isConsumable())
    {
      String group = null;
      if (sameBaseName)
      {
        // Example: for /data/foo.xml the group is /data, the separator, then foo. This relies on
        // at least one collected file, because get(0) on an empty Vector throws.
        group = 
          ((File)tfiles.get(0)).getParent()
          + FileSystemCompiler.separator
          + firstBaseName;
      }
      else
      {
        group = ((File)tfiles.get(0)).getParent();
      }
      
      if (this.metadata != null)
      {
        try
        {
          ConstructMetadata metadata = this.metadata;
          List list = tfiles;
          if (list != null && list.size() != 0)
          {
            File first = (File) list.get(0);
            // Metadata is loaded with a slot for the first file's parent folder plus that first
            // file.
            File folder = new File(((File) list.get(0)).getParent());
            metadata.load(new FileSlot(folder), first);
          }
        }
        catch (Throwable t)
        {
          // Any Throwable, errors included, is wrapped together with the collected file list.
          throw new ConstructMetadataException(tfiles, t);
        }
      }
      
      return compiler.consumeGroup
        (this, 
         group, 
         tfiles, 
         consumer,
         logical, 
         encapsulation);
      
    }    
    
    // When this construct is not consumable, the files stay marked consumed and the result is
    // true.
    return true;
    
  }
  
  
}
