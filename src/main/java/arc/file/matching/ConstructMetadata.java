package arc.file.matching;

import app.FileSource;
import app.FileTransformer;
import app.StylesheetMetadataTransformer;
import app.XmlElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The metadata block of a construct: its filters, in profile order, and the documents they gave
 * for the last file loaded.
 */
public final class ConstructMetadata
{
    public boolean enabled;

    /**
     * Set by "merge documents": each entry is merged by its mf-merge-control mode.
     */
    public boolean mergeDocuments;

    /**
     * FileTransformers, then StylesheetMetadataTransformers.
     */
    public List filters;

    /**
     * XmlElements, from the last load.
     */
    public List entries;

    /**
     * Sent as the asset's geoshape; nothing in a profile sets it.
     */
    public XmlElement geoShape;

    public final void addFilter(FileTransformer filter)
    {
        if (filters == null)
            filters = new ArrayList();
        filters.add(filter);
    }

    /**
     * Runs the file transformers on the file, then each stylesheet on the documents it matches.
     * A transformed document replaces its original unless the stylesheet keeps the original.
     */
    public final void load(FileSource folder, File file) throws Exception
    {
        entries = new ArrayList();
        if (filters == null)
            return;
        for (Object filter : filters)
        {
            if (filter instanceof FileTransformer)
            {
                FileTransformer t = (FileTransformer) filter;
                t.transform(file, folder.getFile(0));
                if (t.getResults() != null)
                    entries.addAll(t.getResults());
            }
        }
        for (Object filter : filters)
        {
            if (filter instanceof StylesheetMetadataTransformer)
            {
                StylesheetMetadataTransformer t = (StylesheetMetadataTransformer) filter;
                List result = new ArrayList();
                for (Object entry : entries)
                {
                    XmlElement e = (XmlElement) entry;
                    if (t.matches(e))
                    {
                        t.transform(e, file);
                        result.addAll(t.getResults());
                        if (t.isEnabled())
                            continue;
                    }
                    result.add(e);
                }
                entries = result;
            }
        }
    }

    /**
     * The metadata of the given files could not be loaded.
     */
    public static class ConstructMetadataException extends Exception
    {
        public ConstructMetadataException(List files, Throwable cause)
        {
            super("Failed to load metadata for " + files + ": " + cause.getMessage(), cause);
        }
    }
}
