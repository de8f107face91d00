/*
 * Picks, for a file source, the first construct in an ordered list that has include set and
 * matches it; a profile may hold named sub-profiles. load parses a file with ProfileCompiler, then
 * validates it, rejecting duplicate construct names and duplicate sub-profile names at every
 * level. DEFAULT holds a single AlwaysMatch construct with include true.
 */
package app;

import arc.file.matching.FileSystemCompiler;
import arc.file.matching.parser.ExSyntaxError;
import arc.file.matching.parser.ProfileCompiler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public final class Profile {

    private String name;
    private String description;
    private List constructs;
    private List subProfiles;

    /**
     * Used when no profile file is given.
     */
    public static final Profile DEFAULT;

    static {
        // Built through the private constructor, so its list holds only the AlwaysMatch entry and
        // no trailing DirectoryMatch.
        DEFAULT = new Profile("default", "Consumes all files");
    }

    private Profile(String name, String description)
    {
      this.name = name;
      this.description = description;
      constructs = new Vector();
      subProfiles = null;

      Construct construct = new AlwaysMatch(null);
      construct.include = true;
      constructs.add(construct);
    }
    
    public Profile(String name, String description, Construct construct)
    {
      this.name = name;
      this.description = null;
      constructs = new Vector();
      constructs.add(construct);
      subProfiles = null;
    }

    public Profile(String name, String description, List subProfiles, List constructs)
    {
      this.name = name;
      this.description = description;
      this.subProfiles = subProfiles;
      // The given list is copied into a new Vector before the DirectoryMatch entry with include
      // false is appended, so that entry ends the list and is tried after every given construct;
      // the caller's list is left unaltered.
      this.constructs = (constructs == null ? new Vector() : new Vector(constructs));

      Construct construct = new DirectoryMatch(null);
      construct.include = false;
      this.constructs.add(construct);
    }
    
    private void validate()
    {
      try
      {
        // Compares each named construct with every later one; constructs with a null name are
        // skipped, so several unnamed ones are allowed, and the Exception is rethrown unchecked
        // through sneakyThrow.
        for (int i = 0; i < constructs.size(); i++)
        {
          String name;
          if ((name = ((Construct)constructs.get(i)).name) == null)
            continue;
          boolean done = false;
          for (int j = i + 1; j < constructs.size(); j++) {
            String otherName;
            if ((otherName = ((Construct)constructs.get(j)).name) == null) {
              continue;
            }
            if (!otherName.equals(name)) {
              continue;
            }
            done = true; break;
          }

          if (!done) {
            continue;
          }
          throw new Exception("The construct \"" + name + "\" has been declared more than once in profile: " + this.name);
        }

        if (subProfiles != null)
        {
          for (int i = 0; i < subProfiles.size(); i++)
          {
            Profile profile = (Profile)subProfiles.get(i);
            String name;
            // Checks only entries after position i, so each duplicate pair is reported once, then
            // validates the sub-profile's own constructs and sub-profiles.
            if (isNameTakenFrom(name = profile.name, i + 1)) {
              throw new Exception("The profile \"" + name + "\" has been declared more than once in profile: " + this.name);
            }
            profile.validate();
          }
        }

      } catch (Throwable t)
      {
        throw sneakyThrow(t);
      }
    }

    private boolean isNameTakenFrom(String name, int pos)
    {
      if (subProfiles == null) {
        return false;
      }
      for (int i = pos; i < subProfiles.size(); i++) {
        Profile profile;
        if ((profile = (Profile)subProfiles.get(i)).name.equals(name)) {
          return true;
        }
      }
      return false;
    }
    
    public final Profile copy()
    {
      // Both lists pass as read-only views through the four-argument constructor, which copies
      // constructs and appends another DirectoryMatch, so the copy's list is one entry longer;
      // sub-profiles are shared, not copied.
      List list = subProfiles == null ? null : Collections.unmodifiableList(subProfiles);
      return new Profile(name, description, list, Collections.unmodifiableList(constructs));
    }

    public final Construct match(FileSystemCompiler compiler, FileSource source)
      throws IOException
    {
      for (int i = 0; i < constructs.size(); i++)
      {
        Construct construct = (Construct)constructs.get(i);
        // Entries whose include is null are skipped; the first match wins, and null means nothing
        // matched.
        if (construct.include != null)
        {
          if ((construct.matches(compiler, source)))
            return construct;
        }
      }
      return null;
    }

    public final Profile findProfile(String name) {
      // Searches only this profile and its direct sub-profiles, not deeper levels; name must not
      // be null.
      if (name.equals(this.name))
        return this;
      if (subProfiles == null) return null;
      for (int i = 0; i < subProfiles.size(); i++) {
        Profile profile = (Profile)subProfiles.get(i);
        
        if ((profile.name.equals(name))) {
          return profile;
        }
      }

      return null;
    }

    public final Construct findConstruct(String name) {
      if (constructs == null) return null;
      for (int i = 0; i < constructs.size(); i++)
      {
        Construct construct = (Construct)constructs.get(i);

        // Unnamed constructs are skipped; the first construct with an equal name is returned.
        if ((construct.name != null))
        {
          if ((construct.name.equals(name))) {
            return construct;
          }
        }
      }
      return null;
    }
    
    public static Profile load(File file)
      throws ExSyntaxError, IOException
    {
      // FileReader uses the platform default charset; the reader is closed in finally even when
      // parsing or validation throws.
      FileReader sr = new FileReader(file);
      try {
        Profile profile;
        (profile = ProfileCompiler.parse(sr)).validate();
        return profile;
      } finally {
        sr.close();
      }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T) t;
    }
}
