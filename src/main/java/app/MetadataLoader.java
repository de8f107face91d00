package app;

import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the XML metadata files located by a list of file match providers.
 */
public final class MetadataLoader implements FileTransformer
{
    /**
     * Created on the first addLoader call, so null means no loader was ever added and transform
     * returns at once.
     */
    private List loaders;
    private List results;

    public boolean autoStart = false;

    /**
     * Adds a metadata file loader to the queue.
     */
    public final void addLoader(FileMatchProvider loader) {
        if (loaders == null)
            loaders = new ArrayList();
        // Only loaders added while autoStart is set get reset; loaders added earlier are left as
        // they were.
        if (autoStart)
            loader.reset();
        loaders.add(loader);
    }

    /**
     * Load the metadata files matched by each loader for the given
     * source file and parse them as XML. The parsed documents are
     * available from {@link #getResults()}.
     * <p>
     * Documents from loaders that are not enabled are wrapped in a
     * <code>raw-xml</code> element.
     */
    public final void transform(File sourceFile, File destFolder) throws Exception {

        // With no loaders, results keep whatever the previous call left, or null before any call.
        if (loaders == null || loaders.size() == 0)
            return;

        // A new list on every call, so getResults reflects only the latest source file.
        results = new ArrayList();

        for (Iterator i = loaders.iterator(); i.hasNext();) {
            FileMatchProvider loader = (FileMatchProvider) i.next();
            List result;

            // A null match list means this loader has nothing for the source file.
            if ((result = loader.match(sourceFile, destFolder)) != null) {
                for (Iterator j = result.iterator(); j.hasNext();) {
                    File metadataFile = (File) j.next();

                    FileInputStream s = new FileInputStream(metadataFile);
                    
                    try {

                        XmlElement metadata;
                        XmlDoc doc = new XmlDoc();

                        if ((metadata = doc.parseReader(new BomDetectingReader(s, "UTF-8"))) != null) {
                            if (loader.isEnabled()) {
                                results.add(metadata);
                            } else {
                                XmlElement data = new XmlElement("raw-xml");
                                data.addChild(metadata);
                                results.add(data);
                            }

                        }

                    } catch (Throwable t) {

                        // Any failure is rethrown with the file's path; documents already added
                        // stay in results.
                        throw new Exception("XmlDoc Error parsing XML from metadata file '" +
                                            metadataFile.getAbsolutePath() + "'", t);

                    } finally {
                        // Runs whether parsing succeeded or failed.
                        s.close();
                    }
                }
            }
        }
    }

    /**
     * Returns a list of the metadata documents.
     */
    public final List getResults() {
        return results;
    }


} //class: MetadataLoader
