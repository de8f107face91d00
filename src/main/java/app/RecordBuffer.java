/*
 * Buffers records in memory and writes them in batches to a RecordSink, and also prints XML
 * declaration trees as indented text. append queues a PendingRecord and calls flush once the queue
 * is full; flush encodes every queued name and value to UTF-8, reports the record count and byte
 * total through beginBatch, then writes each record as a 40-byte header plus its name and value
 * bytes. The sequence returned by beginBatch is kept for writeHeader. The static print methods
 * share no state with the buffer.
 */
package app;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RecordBuffer {
    
    private RecordSink sink;
    private List pending;
    private int maxPending;
    /**
     * Sequence returned by the last beginBatch call, -1 until the first flush; it is passed into
     * the next beginBatch and written by writeHeader.
     */
    private long sequence;
    
    public RecordBuffer(RecordSink sink, int buffer) {
        this.sink = sink;
        this.pending = new LinkedList();
        this.maxPending = 1000;
        sequence = -1;
    }

    public RecordBuffer() {
    }
    
    /**
     * Flushes before adding when the queue is full, so at most maxPending records are held; the
     * record arriving at the limit starts the next batch.
     */
    public final synchronized void append(RecordNode node, long date, long duration, long sequence) throws IOException {
        if (pending.size() == maxPending) {
            flush();
        }
        pending.add(new PendingRecord(node, date, duration, sequence));
    }

    
    public final synchronized void flush() throws IOException {
        if (pending.isEmpty()) {
            return;
        }        
        
        // encode the node names and values into memory, adding up
        // the total amount of space that will be written into the sink
        
        List encodedNames = new ArrayList(pending.size());
        // Each record costs 40 header bytes plus its name and value lengths; a 5-byte name with a
        // 3-byte value adds 48, and a nameless record with a 2-byte value adds 42, giving 90.
        int totalSize = 0;
        for (Iterator itr = pending.iterator(); itr.hasNext();) {
            PendingRecord rec = (PendingRecord) itr.next();
            EncodedPair encoded = new EncodedPair(rec.node.getPath(), rec.node.getValue());
            encodedNames.add(encoded);
            totalSize += ((40 + encoded.nameLength() + encoded.valueBytes.length));
        }
        
        // let the sink know how much data will be written
        sequence =  sink.beginBatch(encodedNames.size(), totalSize, sequence);

        // write a 40-byte header followed by the name and value bytes of each record
        int encodedIdx = 0;
        // One header buffer is reused for every record: id at 0, date at 8, duration at 16, the
        // record's own sequence at 24, name length at 32 and value length at 36.
        byte[] rec = new byte[40];
        for (Iterator itr = pending.iterator(); itr.hasNext();) {
            PendingRecord item = (PendingRecord) itr.next();
            RecordNode node = item.node;
            long date = item.date;
            long duration = item.duration;
            EncodedPair encoded = (EncodedPair) encodedNames.get(encodedIdx++);
            ByteCodec.writeLong(rec, 0, node.getId());
            ByteCodec.writeLong(rec, 8, date);
            ByteCodec.writeLong(rec, 16, duration);
            ByteCodec.writeLong(rec, 24, item.sequence); //sequence
            ByteCodec.writeInt(rec, 32, encoded.nameLength());
            ByteCodec.writeInt(rec, 36, encoded.valueBytes.length);
            // write the record header
            sink.write(rec, 0, rec.length);
            // write encoded node name
            if (encoded.nameBytes != null) {
                // A record without a path has a zero name length in its header, and no name bytes
                // follow it.
                sink.write(encoded.nameBytes, 0, encoded.nameLength());
            }
            // write encoded node value
            sink.write(encoded.valueBytes, 0, encoded.valueBytes.length);

        }
        // Cleared only after every write succeeds; if the sink throws, the records stay queued and
        // the next flush encodes and sends them again.
        pending.clear();
    }
    
    /**
     * Writes a 24-byte header holding the sequence from the most recent batch, then the given
     * start and end values.
     */
    public void writeHeader(long start, long end) throws IOException {
        byte[] hdr = new byte[24];
        ByteCodec.writeLong(hdr, 0, sequence);
        ByteCodec.writeLong(hdr, 8, start);
        ByteCodec.writeLong(hdr, 16, end);
        sink.writeHeader(hdr, 0, hdr.length);
    }

    /**
     * Prints each attribute declaration as '-name (options, default='x') description' and each
     * element the same way with a ':' prefix, indented by ind tabs; restrictions go one tab
     * deeper, and each element recurses to print its own nested declarations.
     */
    public static void printDeclarations(XmlElement el, PrintStream out, int ind) {
        String line, value;
        Collection attrs, elements;
        XmlElement decl, docs;
        int i;
        if ((attrs = el.selectNodes("attribute")) != null) {
            for (Iterator itr = attrs.iterator(); itr.hasNext();) {
                decl = (XmlElement) itr.next();
                for (i = 0; i < ind; i++) {
                    out.print("\t");
                }
                line = ('-' + decl.getAttribute("name").getValue());
                line += (" (" + formatOptions(decl.attributes));
                if ((value = decl.selectText("value[@as='default']")) != null) {
                    line += (", default='" + value + "'");
                }
                line += ") ";
                if ((docs = decl.resolvePath("description", false)) != null) {
                    line += docs.getText(null);
                }
                out.println(line);
                printRestriction(decl, out, ind + 1);
            }    
        }
        if ((elements = el.selectNodes("element")) != null) {
            for (Iterator itr = elements.iterator(); itr.hasNext();) {
                decl = (XmlElement) itr.next();
                for (i = 0; i < ind; i++) {
                    out.print("\t");
                }
                line = (':' + decl.getAttribute("name").getValue());
                line += (" (" + formatOptions(decl.attributes));
                if ((value = decl.selectText("value[@as='default']")) != null) {
                    line += (", default='" + value + "'");
                }
                line += ") ";
                if ((docs = decl.resolvePath("description", false)) != null) {
                    line += docs.getText(null);
                }
                out.println(line);
                printRestriction(decl, out, ind + 1);
                printDeclarations(decl, out, ind+1);
            }    
        }
    }
    
    /**
     * Joins name=value pairs with ', ', leaving out name and description, which printDeclarations
     * shows separately; returns an empty string when nothing remains.
     */
    public static String formatOptions(Collection properties) {
        String str = "";
        boolean first = true;
        for (Iterator itr = properties.iterator(); itr.hasNext();) {
            Attribute a = (Attribute) itr.next();
            if (!a.name.equals("name") && !a.name.equals("description")) {
                if (!first) {
                    str += ", ";
                }
                str += (a.name + "=" + a.getValue()); 
                first = false;
            }
        }
        return str;
    }
    
    /**
     * Prints nothing unless a restriction child exists and has children; otherwise prints its base
     * and hands it to printEnumeration one tab deeper.
     */
    public static void printRestriction(XmlElement el, PrintStream out, int ind) {
        XmlElement inner;
        if ((inner = el.resolvePath("restriction", false)) == null) {
            return;
        }
        Collection enumList;
        if ((enumList = inner.children) == null) {
            return;
        }
        for (int i = 0; i < ind; i++) {
            out.print("\t");
        }
        out.println("restriction (" + inner.selectText("@base") + ")");
        printEnumeration(inner, out, ind + 1);
    }
    
    public static void printEnumeration(XmlElement el, PrintStream out, int ind) {
        XmlElement sub;
        Collection enumList, props;
        if ((enumList = el.children) == null) {
            return;
        }
        for (Iterator itr = enumList.iterator(); itr.hasNext();) {
            sub = (XmlElement) itr.next();
            for (int i = 0; i < ind; i++) {
                out.print("\t");
            }
            // Each child prints as ':name (a=b c=d) text', with attributes space-separated and the
            // parenthesis left out when there is no attribute collection.
            String line = (':' + sub.name);
            if ((props = sub.attributes) != null) {
                boolean first = true;
                line += " (";
                for (Iterator itr2 = props.iterator(); itr2.hasNext();) {
                    if (!first) {
                        line += " ";
                    }
                    else 
                        first = false;
                    Attribute a = (Attribute) itr2.next();
                    line += (a.name + "=" + a.getValue());
                }
                line += ")";
            }
            line += (" " + sub.getText(null));  
            out.println(line);
        }
    }
    
}
