package app;

import arc.file.matching.metadata.MetadataFormatParserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Produces metadata from a single fixed source, using the parser
 * for the configured format.
 */
public class SingleXmlLoader implements FileTransformer {
    /**
     * When true, the parsed document is added as it is; when false, it is wrapped in a raw-xml
     * element.
     */
    private boolean raw;
    private List results;
    private String path;
    private MetadataFormatParserFactory.Format format;

    public SingleXmlLoader(String path,
                               MetadataFormatParserFactory.Format format,  
                               boolean pass)
    {
        this.path = path;
        this.format = format;
        this.raw = pass;
    }

    /**
     * Parses the single source defined when this loader was
     * instantiated. The result is always an {@link XmlElement}.
     * <p>
     * The result is wrapped by a "raw-xml" element if the {@link #raw} 
     * property has been set to <code>false</code>.
     * 
     * @param source Ignored parameter 
     * @param dest Ignored parameter
     */
    public final void transform(File source, File dest) {

        // With no path or format, nothing is parsed and results keep their previous value, which
        // is null after the no-argument constructor.
        if (this.path == null || this.format == null)
            return;

        // The fixed path is parsed again on every call; the source and dest arguments play no
        // part.
        this.results = new ArrayList();

        XmlElement metadata;

        MetadataParser parser = MetadataFormatParserFactory.create(format);

        // A null parse result leaves results as an empty list, not null.
        if ((metadata = parser.parse(path)) != null) {
            if (this.raw) {
                results.add(metadata);
            } else {
                XmlElement data = new XmlElement("raw-xml");
                data.addChild(metadata);
                this.results.add(data);
            }
        }
    }

    /**
     * Returns the list of the metadata documents.
     */
    public final List getResults() {
        return this.results;
    }

    /**
     * Leaves path and format null, so transform does nothing.
     */
    public SingleXmlLoader() {}
}
