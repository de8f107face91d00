/*
 * Reads an XML configuration file at most once and keeps the parsed element. When the file cannot
 * be read, it falls back to an empty "properties" element.
 */
package app;

import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class ConfigFile {

    public final File file;

    private XmlElement config;

    public ConfigFile(final File file) {
        this.file = file;
    }

    /**
     * Loads on the first call and returns the same element afterwards, so edits made to that
     * element stay in memory until something writes the file.
     */
    public final XmlElement getConfig() {
        if (this.config == null) {
            this.config = load(this.file);
        }
        return this.config;
    }

    private XmlElement load(final File file) {
        try {
            // A missing, unreadable or empty file is not an error. A parse failure is printed to
            // standard error. Both cases give the empty default element.
            if (file.canRead() && file.length() > 0L) {
                return readXml(file);
            }
        } catch (Throwable t) {
            System.err.println(String.format("Failed to read configuration from file %s: %s", new Object[] { file, t }));
        }
        return new XmlElement("properties");
    }

    private static XmlElement readXml(final File file) throws IOException {
        final FileInputStream fileInputStream = new FileInputStream(file);
        try {
            final XmlDoc xmlDoc = new XmlDoc();
            xmlDoc.parseReader(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
            return xmlDoc.getDocument();
        } finally {
            fileInputStream.close();
        }
    }
}
