package app;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the metadata files that belong to a source file: the files of its folder, and of the
 * folders up to depth levels below it, that accepts() takes.
 */
public abstract class FileNameMatcher implements FileMatchProvider
{
    /**
     * How many folder levels below the source's folder are searched.
     */
    protected int depth;

    protected List matches;

    protected boolean verbose;

    private boolean knownType;

    private File reference;

    public FileNameMatcher(boolean knownType)
    {
        this.knownType = knownType;
    }

    public List match(File source, File folder)
    {
        reference = source;
        return find(folder, source);
    }

    /**
     * True when the found documents are a known type, so they are not wrapped in raw-xml.
     */
    public boolean isEnabled()
    {
        return knownType;
    }

    public void reset()
    {
        matches = null;
    }

    public List find(File folder, File reference)
    {
        matches = null;
        walk(folder, reference);
        return matches;
    }

    public boolean accepts(File object, File reference)
    {
        return matchesSibling(object, reference);
    }

    public boolean matchesSibling(File object, File reference)
    {
        return false;
    }

    /**
     * Adds the plain files of the folder that are accepted against the current reference.
     */
    protected void visit(File folder)
    {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File f : files)
        {
            if (f.isFile() && accepts(f, reference))
            {
                if (matches == null)
                    matches = new ArrayList();
                matches.add(f);
            }
        }
    }

    /**
     * Visits the folder (a file means its parent) and its sub-folders down to depth levels.
     */
    protected void walk(File folder, File reference)
    {
        this.reference = reference;
        walk(folder.isDirectory() ? folder : folder.getAbsoluteFile().getParentFile(), depth);
    }

    private void walk(File folder, int levels)
    {
        visit(folder);
        File[] subs = folder.listFiles();
        if (levels <= 0 || subs == null)
            return;
        Arrays.sort(subs);
        for (File sub : subs)
            if (sub.isDirectory())
                walk(sub, levels - 1);
    }
}
