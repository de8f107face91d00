package arc.file.matching;

import app.ConsumeOptions;
import app.Construct;
import app.Consumer;
import app.DirectoryHandle;
import app.FileChecksum;
import app.FileSlot;
import app.FileSource;
import app.OutputSink;
import app.Profile;
import app.ProgressListener;
import app.TerminationListener;
import app.TransformerLoader;
import app.TransformerRegistry;
import arc.exception.TransientFailure;
import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.xml.XmlDocMaker.ExNoRootNode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Walks the given files and folders, matches each entry with the profile, and hands what the
 * matched constructs consume to a Consumer. Paths given to the consumer are relative to the
 * walked folder (a file given on its own is named by its name).
 */
public final class FileSystemCompiler
{
    public static final String separator = File.separator;

    public static class ExTerminated extends Exception
    {
        public ExTerminated()
        {
            super("Import terminated");
        }
    }

    private final Profile root;
    private final File[] roots;
    private final ProgressListener progress = new TerminationListener(this);

    /**
     * The profile entries are matched with; "switch to profile" changes it for one folder.
     */
    private Profile profile;

    /**
     * The construct Profile.match returned last; its types and metadata describe what is consumed.
     */
    private Construct current;

    private File base;
    private boolean verify;
    private boolean strict;
    private volatile boolean terminated;
    private long files, consumed, skipped;
    private List failures = new ArrayList();

    public FileSystemCompiler(Profile profile, File[] roots)
    {
        this.root = profile;
        this.roots = roots;
    }

    /**
     * Stylesheets of metadata transforms are loaded through this loader.
     */
    public final void register(TransformerLoader loader)
    {
        TransformerRegistry.setLoader(loader);
    }

    /**
     * With verify, a file whose checksum the server already holds is skipped. With strict, a
     * metadata failure stops the run; otherwise it is reported in the result and the item is
     * skipped.
     */
    public final void run(Consumer consumer, boolean verify, boolean strict)
        throws ConstructMetadataException, ExTerminated, IOException
    {
        this.verify = verify;
        this.strict = strict;
        for (File given : roots)
        {
            File f = given.getAbsoluteFile();
            profile = root;
            if (f.isDirectory())
            {
                base = f;
                walk(f, consumer);
            }
            else
            {
                base = f.getParentFile();
                consumeEntry(new FileSlot(f), consumer);
            }
        }
    }

    public final String getResult()
    {
        StringBuilder b = new StringBuilder();
        b.append("files: ").append(files).append(", consumed: ").append(consumed)
         .append(", skipped: ").append(skipped).append(", failed: ").append(failures.size());
        for (Object failure : failures)
            b.append("\n").append(failure);
        return b.toString();
    }

    public final boolean isTerminated()
    {
        return terminated;
    }

    public final void terminate()
    {
        terminated = true;
    }

    public static void advanceProgress(FileSystemCompiler compiler, long files)
    {
        compiler.files += files;
    }

    public final void selectProfile(String profileName)
    {
        profile = root.findProfile(profileName);
    }

    public final Construct findConstruct(String name)
    {
        Construct c = profile.findConstruct(name);
        return c != null ? c : root.findConstruct(name);
    }

    /**
     * The depth of the file's folder below the walked folder: 0 for its own entries.
     */
    public final int getDepth(File file)
    {
        String path = relative(file);
        return path.length() - path.replace(separator, "").length();
    }

    private void walk(File folder, Consumer consumer) throws ConstructMetadataException, ExTerminated, IOException
    {
        DirectoryHandle entries = new DirectoryHandle(folder);
        while (entries.hasFile())
        {
            File f = entries.getFile(0);
            consumeEntry(entries, consumer);
            entries.markConsumed(f);
        }
    }

    private void consumeEntry(FileSource source, Consumer consumer) throws ConstructMetadataException, ExTerminated, IOException
    {
        Profile before = profile;
        try
        {
            Construct c = profile.match(this, source);
            if (c == null)
                return;
            if (Boolean.FALSE.equals(c.include))
            {
                walk(source.getFile(0), consumer);
                return;
            }
            current = c;
            c.consume(this, source, consumer, false, false);
        }
        catch (ConstructMetadataException e)
        {
            if (strict)
                throw e;
            failures.add(e.getMessage());
        }
        finally
        {
            profile = before;
        }
    }

    /**
     * Consumes the first file of the source with the construct just matched. With walkIn, the
     * folder is walked under the current profile instead. A folder is sent as one archive when
     * the construct encapsulates it; otherwise each file in it is consumed with the construct.
     */
    public final boolean consume(FileSource source, Consumer consumer, boolean logical, boolean encapsulation, boolean walkIn)
        throws ConstructMetadataException, ExTerminated, IOException
    {
        File f = source.getFile(0);
        if (walkIn)
            walk(f, consumer);
        else if (current.isConsumable())
            consume(current, f, consumer, logical, encapsulation);
        return true;
    }

    private void consume(Construct c, File f, Consumer consumer, boolean logical, boolean encapsulation)
        throws ConstructMetadataException, ExTerminated, IOException
    {
        if (f.isDirectory() && c.archiveLevel < 0)
        {
            File[] list = f.listFiles();
            if (list == null)
                return;
            Arrays.sort(list);
            for (File child : list)
                consume(c, child, consumer, true, encapsulation);
            return;
        }
        List items = Collections.singletonList(f);
        if (c.metadata != null)
        {
            try
            {
                c.metadata.load(new FileSlot(f.getParentFile()), f);
            }
            catch (Throwable t)
            {
                throw new ConstructMetadataException(items, t);
            }
        }
        send(c, f, f.isDirectory() ? listAll(f, new ArrayList()) : items, consumer, logical, encapsulation);
    }

    /**
     * Sends the files of a group as one archive named "folder/base".
     */
    public final boolean consumeGroup(Construct c, String groupPath, List files, Consumer consumer, boolean logical, boolean encapsulation)
        throws ConstructMetadataException, ExTerminated, IOException
    {
        send(c, new File(groupPath), files, consumer, true, encapsulation);
        return true;
    }

    private static List listAll(File folder, List into)
    {
        File[] list = folder.listFiles();
        if (list != null)
        {
            Arrays.sort(list);
            for (File f : list)
            {
                if (f.isDirectory())
                    listAll(f, into);
                else
                    into.add(f);
            }
        }
        return into;
    }

    /**
     * One item: a single file is sent as it is; a folder or a group is sent as one zip archive,
     * at the construct's level (archiveLevel; -1 is the default level), with entries named from the
     * item's folder. Archives are not checked against the server's checksum.
     */
    private void send(Construct c, File item, List content, Consumer consumer, boolean logical, boolean encapsulation)
        throws ExTerminated, IOException
    {
        progress.advanceBy(1);
        boolean archive = item.isDirectory() || content.size() != 1 || !content.get(0).equals(item);
        ConsumeOptions options = new ConsumeOptions();
        options.logical = logical;
        options.encapsulation = encapsulation || archive;
        options.logicalType = c.logicalType;
        options.encapsulationType = archive && c.encapsulationType == null ? "application/zip" : c.encapsulationType;
        options.expectedLength = archive ? -1 : item.length();
        if (!archive)
        {
            if (verify)
                options.checksumCalc = new FileChecksum(item);
            BasicFileAttributes attrs = Files.readAttributes(item.toPath(), BasicFileAttributes.class);
            options.createTime = attrs.creationTime().toMillis();
            options.accessTime = attrs.lastAccessTime().toMillis();
        }
        OutputSink sink;
        try
        {
            sink = consumer.consume(c, relative(item), options);
        }
        catch (TransientFailure | ExNoRootNode e)
        {
            throw new IOException(e.getMessage(), e);
        }
        if (sink == null)
        {
            skipped++;
            return;
        }
        try
        {
            OutputStream out = sink.openStream();
            if (archive)
            {
                File folder = item.isDirectory() ? item : item.getParentFile();
                ZipOutputStream zip = new ZipOutputStream(out);
                zip.setLevel(c.archiveLevel);
                for (Object o : content)
                {
                    File f = (File) o;
                    ZipEntry entry = new ZipEntry(folder.toPath().relativize(f.toPath()).toString().replace(separator, "/"));
                    entry.setTime(f.lastModified());
                    zip.putNextEntry(entry);
                    Files.copy(f.toPath(), zip);
                    zip.closeEntry();
                }
                zip.finish();
            }
            else
                Files.copy(item.toPath(), out);
            sink.close();
        }
        catch (IOException | RuntimeException e)
        {
            sink.closeRequest();
            throw e;
        }
        sink.dispatch();
        consumed++;
    }

    private String relative(File f)
    {
        String path = base.toPath().relativize(f.toPath()).toString();
        return path.length() == 0 ? f.getName() : path;
    }
}
