package app;

/** Generic interface for classes that can parse meta-data contained in
 * strings.  */
public interface MetadataParser {

    /** Parse the metadata argument and return an XML * Element representing the
     *  metadata.
     * @param md The MD in "XML string" or other form.
     * @return the parsed element.  */
    public XmlElement parse(String md);
}
