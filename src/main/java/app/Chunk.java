package app;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

public class Chunk {
    public String type;
    public ArchiveEntryStream stream;
    public int codec;


    public Chunk(int type, String contentType, ArchiveEntryStream stream) throws IOException {
        this(type, contentType, stream, 1);
    }

    /**
     * codec 2 wraps the stream with StreamCompressor.compress, and 3 inflates it behind a counting
     * stream; any other value uses the stream as is. The type field holds contentType.
     */
    public Chunk(int type, String contentType, ArchiveEntryStream stream, int codec) throws IOException {
        ArchiveEntryStream in;
        switch (codec) {
            case 2:
                in = StreamCompressor.compress(stream);

                break;
            case 3:
                in = new CountingInputStream(new InflaterInputStream(stream));
                break;
            default:
                in = stream;
        }

        this.stream = in;

        if (this.stream != null) {
            this.stream.setContentType(contentType);
        }

        this.type = contentType;
        this.codec = codec;
    }

    public final long getSize() {
        return this.stream == null ? 0L : this.stream.size();
    }

    public final void close() throws IOException {
        if (this.stream != null) {

            // drain any unread data before closing
            try {
                // Unread data is drained while available() reports more, so close runs on a
                // consumed stream. Errors while draining are ignored so that close still runs.
                if (this.stream != null && this.stream.available() > 0) {
                    byte[] buffer = new byte[1024];

                    while (this.stream.available() > 0) {

                        int read = this.stream.read(buffer);

                        if (read == -1) {
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
                // ignored
            }

            this.stream.close();
            // Clearing stream makes a second close a no-op and makes getSize return 0.
            this.stream = null;

        }

    }

    public final void writeTo(OutputStream output) throws IOException {
        StreamCopier.copy(this.stream, output);
    }

    private Chunk() {
    }

    public static void writeEvents(EventSource events, EventReceiver serializer) {
        int depth = 0;
        serializer.open();

        Marker n;
        // depth counts open elements and open documents together.
        while ((n = events.next()) != null) {
            // Text nodes (kind 3) are passed as characters.
            if (n instanceof NodeItem && ((NodeItem) n).nodeKind() == 3) {
                serializer.characters(((NodeItem) n).stringValue(), 0, 0);
            } else {
                // Inside an element or document, a tree node is written as its children rather
                // than as itself.
                if (n instanceof TreeNode && depth > 0) {
                    ItemIterator children = ((TreeNode) n).iterateAxis((byte) 3);
                    Item item;

                    while ((item = (Item) children.next()) != null) {
                        serializer.append(item, 0, 0);
                    }
                } else if (n instanceof NodeValue) {
                    serializer.append((NodeValue) n, 0, 2);
                } else if (n instanceof StartElementEvent) {
                    ++depth;
                    serializer.startElement(0, 0, 0, 64);

                    // the namespace list ends at the first -1
                    int[] ns = Namespaces.defaultCodes;
                    int code;
                    for (int i = 0; i < ns.length && (code = ns[i]) != -1; i++) {
                        serializer.namespace(code, 0);
                    }

                    serializer.startContent();
                } else if (n instanceof EndElementEvent) {

                    --depth;
                    serializer.endElement();
                } else if (n instanceof StartDocumentEvent) {

                    // Only the outermost document calls startDocument. Nested ones emit empty
                    // characters instead, and so do their matching ends.
                    if (depth == 0) {
                        serializer.startDocument(0);
                    } else {
                        serializer.characters("", 0, 0);
                    }

                    ++depth;
                } else {
                    // Any event type not handled above is a programming error.
                    if (!(n instanceof EndDocumentEvent)) {
                        throw new AssertionError("Unknown event class " + n.getClass());
                    }

                    --depth;
                    if (depth == 0) {
                        serializer.endDocument();
                    } else {
                        serializer.characters("", 0, 0);
                    }
                }
            }
        }

        serializer.close();
    }
}
