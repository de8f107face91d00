package app;

import arc.xml.XmlDoc;

/** Parse XML formatted metadata.   */
public final class XmlMetadataParser implements MetadataParser {

    /* =======================================================================
     *
     * MetadataParser Interface
     *
     * ======================================================================= */

    /** Parse the metadata argument and return an XML * Element representing
     *  the metadata.
     * @param md The MD in "XML string" form.
     * @return the parsed element, or null if the string cannot be parsed.  */
    public final XmlElement parse(String md) {
        XmlDoc doc = new XmlDoc();
        doc.setModified(true);
        XmlElement result = null;

        // Parse failures are printed and swallowed, so callers get null and must check for it.
        try {
            result = doc.parseString(md);
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }
        return result;
    }
}
