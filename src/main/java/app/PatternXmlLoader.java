/*
 * Builds metadata from the source file's name using each MetadataNameParser in patterns. The whole
 * name must match a parser's pattern before its parse runs. Each element is kept as is when that
 * parser's raw flag is true and is wrapped in raw-xml otherwise.
 */
package app;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public final class PatternXmlLoader implements FileTransformer
{
    public List patterns;
    private List results;

    public final void transform(File sourceFile, File destFolder) {

        // With no patterns, results keeps whatever a previous call left, or stays null.
        if (this.patterns == null || this.patterns.size() == 0)
            return;

        // Each call replaces the earlier results list.
        this.results = new ArrayList();

        String fileName = sourceFile.getName();

        for (Iterator i = this.patterns.iterator(); i.hasNext();) {
            MetadataNameParser pattern = (MetadataNameParser) i.next();

            // The whole file name must match here, while parse searches the name again with
            // find().
            Matcher matcher = pattern.pattern.matcher(fileName);
            if (!matcher.matches())
                continue;

            XmlElement metadata;

            if ((metadata = pattern.parse(fileName)) != null) {
                if (pattern.raw) {
                    this.results.add(metadata);
                } else {
                    XmlElement data = new XmlElement("raw-xml");
                    data.addChild(metadata);
                    this.results.add(data);
                }
            }

        }
    }

    public final List getResults() {
        return this.results;
    }
    
} //class: PatternXmlLoader
