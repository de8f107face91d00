package app;

import java.util.Collection;
import java.util.Iterator;

/**
 * Writes trust entries (the outcomes of a trust store change) as elements, for printing.
 */
public final class ItemWriter {

    /**
     * One "entry" element per item: its alias and name as attributes, the certificate's subject as
     * text.
     */
    public static void writeAll(DocumentMakerSink sink, Collection items) {
        for (Iterator i = items.iterator(); i.hasNext();) {
            TrustEntry e = (TrustEntry) i.next();
            sink.writeTextElement("entry", new String[]{"alias", e.getAlias(), "name", e.getName()},
                    e.getCertificate().getSubjectX500Principal().getName());
        }
    }
}
