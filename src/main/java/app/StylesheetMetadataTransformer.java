package app;

import arc.file.matching.metadata.ExTransformerNotFound;
import arc.file.matching.metadata.MetadataFormatParserFactory;
import arc.xml.XmlDoc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/** This class applies an XSLT stylesheet to a metadata document and
  * collects the elements of the transformed output. */
public class StylesheetMetadataTransformer 
{

    /* =======================================================================
     *
     * Transformation
     *
     * ======================================================================= */

    /** Result list filled by the last transform: the top-level elements
      * of the transformed output. */
    public List results;

    /** Applies the stylesheet to the metadata and adds the top-level elements
      * of the output to a new results list.  Throws if the transformer cannot
      * be found or the transform fails. */
    public void transform(XmlElement metadata, File targetFile) {
        // create a new results list
        results = new ArrayList();

        // check for null trivial case
        if (metadata == null) return; // no results...

        // results is already a fresh list at this point, so null metadata leaves an empty list
        // rather than the previous run's results.
        try {
            // get the transformer object
            Transformer transformer = TransformerRegistry.getTransformer(templateName);
            // Null means no loader or no stylesheet of that name. The exception then passes
            // through the Throwable handler unchanged.
            if (transformer == null)
                throw new ExTransformerNotFound(templateName);

            // do the transform
            StreamSource input = new StreamSource(new StringReader(metadata.toString()));
            StringWriter output = new StringWriter();

            // pass the target file name to the stylesheet
            transformer.setParameter("targetFilename", targetFile.getName());

            transformer.transform(input, new StreamResult(new BufferedWriter(output, 4096)));

            // get the result string
            String str = output.toString();

            // parse the result
            MetadataParser parser = MetadataFormatParserFactory.create(MetadataFormatParserFactory.Format.XML);
            XmlElement treeFormat = parser.parse(str);

            // now add the result elements individually
            for (XmlElement child : (ArrayList<XmlElement>) treeFormat.children) {
                // Only the direct children of the output's root element are collected; the root
                // itself is not added.
                results.add(child);
            }
        }
        catch (TransformerException e) { // create or transform
            // TransformerConfigurationException extends TransformerException, so stylesheet
            // compile errors raised through the registry are also reported here as an "xslt" parse
            // error with a location.
            XmlDoc.ExParseError error = new XmlDoc.ExParseError(e.getMessage(), e);
            error.setSource("xslt");
            error.setLocation(e.getLocationAsString());
            throw sneakyThrow(error);
        }
        catch (Throwable e2) {
            // Everything else, including UnsupportedEncodingException from loading, is rethrown
            // unchanged and undeclared.
            throw sneakyThrow(e2);
        }
    }

    /* =======================================================================
     *
     * Public Methods
     *
     * ======================================================================= */

    /** Specific method to perform a check before applying a stylesheet
      * to an incoming metadata doc.
      * @param meta incoming metadata object (matches)
      * @return true if one of the selected paths is present in the given
      * metadata object */
    public boolean matches(XmlElement meta) {

        // return true if one of the selected paths resolves to an element
        // in the meta data.
        if (paths != null) {
            // Each entry must be a String path, and meta must be non-null whenever paths exist. A
            // null or empty list gives false.
            for(Iterator it = paths.iterator(); it.hasNext();) {
                XmlElement item = meta.resolvePath((String)it.next(), false);
                if (item != null) {
                    return true;
                }
            }
	}

	// no paths, or none of the selected elements found in this object
	return false;
    }

    /** @return the results of the last transform. */
    public List getResults() {
        return results;
    }

    /** Method to get the enabled flag. */
    public boolean isEnabled() {
        return enabled;
    }

    /** Method to clear the enabled flag; the argument is not used. */
    public void setEnabled(boolean in) {
        enabled = false;
    }

    /* =======================================================================
     *
     * Fields
     *
     * ======================================================================= */

    /** Flag indicating whether this transformer is in active mode for the
      * current item. Set by the two-argument constructor. */
    public boolean enabled;

    /** doc paths within which the matching xsl can apply */
    public List paths;

    /** Name of the stylesheet used to look up the transformer. */
    public String templateName;

    /* =======================================================================
     *
     * Constructors
     *
     * ======================================================================= */

    /** Where a stylesheet runs. */
    public enum ExecutionLocation { LOCAL }

    /** Dummy no-arg constructor. */
    public StylesheetMetadataTransformer() {
    }

    /** Constructor */
    public StylesheetMetadataTransformer(final List paths, final String templateName) {
        ExecutionLocation location = ExecutionLocation.LOCAL;
        enabled = true;
	// A null list leaves paths null, so matches() then returns false.
	if (paths != null) addPaths(paths);
        this.templateName = templateName;
    }

    /* =======================================================================
     *
     * Private Methods
     *
     * ======================================================================= */

    /** Method to set up paths. */
    public void addPaths(List in) {
        // The first list is kept by reference, so later calls append into the caller's list, which
        // must be modifiable.
        if (paths == null) {
            paths = in; 
        }
        else { 
            paths.addAll(in);
        }
    }

    /* =======================================================================
     *
     * Static Methods
     *
     * ======================================================================= */

    /** Method to create a stream on a stylesheet object. Handle both file
      * streams and other stylesheets. */
    public static ArchiveEntryStream openStylesheet(String path) throws IOException {
        // "file:" is stripped and the rest is used as a local path: "file:/tmp/a.xsl" opens
        // "/tmp/a.xsl".
        if (path.startsWith("file:")) {
            // test for "file" scheme.
            File file = new File(path.startsWith("file:") ? path.substring("file:".length()) : path);
            return new FileByteSource(file);
        }
        else {
            // Anything else must be a full URL; a malformed one throws MalformedURLException,
            // which is an IOException.
            URL url = new URL(path);
            URLConnection connection = url.openConnection();
            // The content type may be null when the server sends none.
            String mimeType = connection.getContentType();

            // test the content length. If it's unknown, use
            // the base stream object, otherwise use a seekable stream
            int size = connection.getContentLength();
            ArchiveEntryStream t;
            // getContentLength() returns -1 when the length is unknown, including lengths beyond
            // int range.
            if (size == -1) {
                // unknown, so just use the base stream
                InputStream in = connection.getInputStream();
                // A stream that already is an ArchiveEntryStream is used as is; any other stream
                // is wrapped.
                if (in instanceof ArchiveEntryStream) {
                    t = (ArchiveEntryStream) in;
                }
                else {
                    // wrap the plain stream
                    t = new CountingInputStream(in);
                }
            }
            else {
                // known length, so use a seekable stream
                t = new SeekableInputStream(connection.getInputStream(), size);
            }

            // tell the stream its type and return
            t.setContentType(mimeType);
            return t;
        }
    }

    /** Throws the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
