package app;

import java.io.UnsupportedEncodingException;

/**
 * Holds a node name and value encoded as utf8 byte arrays;
 * the name bytes are null when there is no name.
 *
 */
public class EncodedPair {
    byte[] nameBytes;
    byte[] valueBytes;
    
    public EncodedPair(NodePath name, String value) throws UnsupportedEncodingException {
        // Both parts are encoded as UTF-8, so lengths count bytes, not characters. value must not
        // be null.
        nameBytes = name == null ? null : name.asString().getBytes("utf8");
        valueBytes = value.getBytes("utf8");
    }
    
    public final int nameLength() {
        // A missing name counts as 0, which is the name length written into record headers.
        return nameBytes == null ? 0 : nameBytes.length;
    }

    public EncodedPair() {
    }
}
