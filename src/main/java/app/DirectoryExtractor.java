package app;

import arc.archive.ArchiveRegistry;

import java.io.File;
import java.io.IOException;

/**
 * Extractor of any archive type suitable for export of embedded multiple
 * files into the specified output directory.
 */
public final class DirectoryExtractor implements ArchiveOutput
{
    // Private Section ////////////////////////////////////////////////////////

    /**
     * The directory to extract into.
     */
    private File outputDirectory;

    /**
     * The overwrite existing files flag.
     */
    private boolean overwrite;

    /**
     * The output flag has 'file is read-only' status.
     */
    private boolean readOnly;

    //////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////

    /**
     * Initialize the extractor.
     *
     * @param dir  the output directory
     * @param ow   the 'overwrite existing files' flag
     * @param ro   the 'set file read-only' flag
     */
    public DirectoryExtractor(File dir, boolean ow, boolean ro)
    {
        this.outputDirectory = dir;
        this.overwrite = ow;
        this.readOnly = ro;

        // A missing path fails here as well; the checked Exception is thrown without being
        // declared.
        if (!dir.isDirectory()) 
        {
            throw rethrow(new Exception("Expected output directory, not given a " +
                "directory: " + dir.getAbsolutePath()));
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // ArchiveOutput Implementation
    //////////////////////////////////////////////////////////////////////////

    public int getEntryCount()
    {
        // The whole archive counts as one entry and fills one slot, however many files it holds.
        return 1;
    }

    public int getCapacity()
    {
        return 1;
    }

    public boolean writeTo(ArchiveEntryStream is, String mimeType)
        throws IOException
    {
        Archive archive = ArchiveRegistry.open(is, new ArchiveFilter(mimeType));
        long total = 0;        
        for (ArchiveItem entry = archive.next(false); entry != null; entry = archive.next(false)) {
            // Directory entries are not written; parent directories are created as files need
            // them.
            if (!entry.isDirectory()) {
                File newFile = new File(outputDirectory, entry.getName());
                // Entries whose names resolve outside the output directory, such as "../x", stop
                // the whole extraction.
                if (!isWithin(outputDirectory, newFile)) {
                    throw new IOException("Archive entry is outside the output directory: "
                        + entry.getName());
                } // end if
                File parentDir;
				if ((parentDir = newFile.getParentFile()) != null) {
                    parentDir.mkdirs();
                } // end if
                boolean proceed = true;
                // An existing file is deleted when overwrite is set. Otherwise it is kept and this
                // entry's data is discarded.
                if (newFile.exists()) {
                    if (overwrite) {
                        FileUtils.deleteFile(newFile);
                    } 
                    else {
                    	proceed = false;
                    } // end if
                } // end if
                if (proceed) {
                    StreamCopier.copyToFile(entry.getStream(), newFile);
                    total++;
                } 
                else {
                    // The skipped entry's data is read to the end so the archive stays positioned
                    // at the next entry.
                    StreamCopier.copy(entry.getStream(), new NullStream());
                } // end if
                // This also applies to an existing file that was kept rather than written.
                if (readOnly) {
                    newFile.setReadOnly();
                } // end if
            } // end if
        } // end for
        // Always true, so the caller keeps sending streams.
        return true;
    }

    public void close()
    {
    	// No implementation
    }

    /**
     * Check that the file lies inside the given directory.
     */
    private static boolean isWithin(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator stops "/out" from matching "/output/x"; the directory itself does not
        // match either.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
