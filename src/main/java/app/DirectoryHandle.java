package app;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The entries of one folder, in name order. getFile(i) is the i-th entry from the current one,
 * consumed or not; hasFile and takeFile pass over the entries a group has consumed.
 */
public final class DirectoryHandle implements FileSource
{
    private final File[] entries;
    private int pos;
    private final Set consumed = new HashSet();

    public DirectoryHandle(File folder)
    {
        File[] list = folder.listFiles();
        entries = list == null ? new File[0] : list;
        Arrays.sort(entries);
    }

    public final boolean hasFile()
    {
        while (pos < entries.length && consumed.contains(entries[pos]))
            pos++;
        return pos < entries.length;
    }

    public final File takeFile()
    {
        return hasFile() ? entries[pos++] : null;
    }

    public final File getFile(int ndx)
    {
        return pos + ndx < entries.length ? entries[pos + ndx] : null;
    }

    public final void setFile(File f)
    {
        // Ignored, as in FileSlot
    }

    public final boolean accepts(File f)
    {
        return false;
    }

    public final boolean isConsumed(File f)
    {
        return consumed.contains(f);
    }

    public final void markConsumed(File f)
    {
        consumed.add(f);
    }
}
