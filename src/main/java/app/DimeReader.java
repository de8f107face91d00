package app;

import arc.message.DimeRecord;
import arc.network.Network;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import net.sf.saxon.trans.XPathException;

/**
 * Reads a data stream composed of DIME records, as a sequence of "chunks".
 */

public class DimeReader implements ChunkSource {
    private DataInputStream input;
    private boolean first = true;
    private DimeRecord record = null;

    private Vector chunks = null;
    private int chunkCount = 0;
    private int index = -1;
    private boolean done = false;
    private ProgressListener listener = null;

    public DimeReader(DataInputStream input) {
        super();
        this.input = input;
    }

    private DimeReader() {
    }

    /**
     * True until the first record is read. After that it is true only while the last record read
     * lacks the message-end flag. A null input never has more.
     */
    public final boolean hasMore() {
        if (this.input == null) {
            return false;
        }

        if (this.first) {
            return true;
        }

        if (this.record == null) {
            return false;
        }

        if (this.record.isMessageEnd()) {
            return false;
        }

        return true;
    }

    public final Chunk next() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        if (!this.hasMore()) {
            return null;
        }

        try {
            this.record = new DimeRecord(this.input);
        } catch (IOException ioex) {
            // If the first read fails, record stays null, so clearing first makes hasMore return
            // false afterwards.
            this.first = false;
            throw new Network.ExIO(ioex.getMessage());
        }

        // Only the first record of a stream must carry the message-begin flag; later records are
        // not checked for it.
        if (this.first) {
            if (!this.record.isMessageBegin()) {
                throw new DimeRecord.ExInvalidDIMEFormat("Expected beginning of DIME record.");
            }

            this.first = false;
        }

        int type = this.record.typeFormat();
        String contentType = this.record.typeName();

        // Formats 0 (UNCHANGED) and 3 (unknown) are rejected. Format 4 becomes type 1 with content
        // type application/octet-stream. 1, 2 and any other value pass through.
        switch (type) {
            case 0:
                throw new DimeRecord.ExInvalidDIMEFormat("The first chunk of a record cannot be of type UNCHANGED.");
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                throw new DimeRecord.ExInvalidDIMEFormat("Payloads of unknown type not supported.");
            case 4:
                type = 1;
                contentType = "application/octet-stream";
                break;
            default:
                break;
        }

        DimeRecordStream str = new DimeRecordStream(this.record);
        Chunk ck = new Chunk(type, contentType, str);

        this.index--;
        return ck;
    }

    public final void closeRemaining() throws DimeRecord.ExInvalidDIMEFormat, IOException {

        // The current record is released first. With record cleared, hasMore is false unless no
        // record has been read yet, so the loop only reads records when next was never called.
        if (this.record != null) {
            this.record.release();
            this.record = null;
        }

        while (this.hasMore()) {
            Chunk chunk = this.next();
            chunk.close();
        }
    }

    public final int remaining() {
        return this.index;
    }

    public final void markDone(boolean done) {
        this.done = true;
    }

    public final boolean isDone() {
        return this.done;
    }


    /**
     * Throws exception if serialization properties are invalid
     * @param name name of the property, possibly in '{uri}local' form
     * @param value value of the property as written
     * @param resolver checks whether a string is a valid name
     */

    public static void validateParam(String name, String value, NameChecker resolver)
            throws XPathException {
        // Names in no namespace or in the Saxon namespace are checked; any other '{uri}local' name
        // is accepted without checks.
        if (!name.startsWith("{") || name.startsWith("{http://saxon.sf.net/}")) {
            if (name.equals("byte-order-mark")) {
                // A null value skips the check in every branch, and names with an empty branch
                // accept any value.
                if (value != null) {
                    checkYesNo(name, value);
                }
            } else if (name.equals("cdata-section-elements")) {
                if (value != null) {
                    checkQNameList(name, value, resolver);
                }
            } else if (name.equals("doctype-public")) {

            } else if (name.equals("doctype-system")) {

            } else if (name.equals("encoding")) {

            } else if (name.equals("escape-uri-attributes") || name.equals("escape-uri-attibutes")) {
                if (value != null) {
                    checkYesNo(name, value);
                }
            } else if (name.equals("include-content-type")) {
                if (value != null) {
                    checkYesNo(name, value);
                }
            } else if (name.equals("indent")) {
                if (value != null) {
                    checkYesNo(name, value);
                }
            } else if (name.equals("media-type")) {

            } else if (name.equals("method")) {
                if (value != null) {
                    checkMethod(name, value, resolver);
                }
            } else if (name.equals("normalization-form")) {
                if (value != null) {
                    checkNormalizationForm(name, value, resolver);
                }
            } else if (name.equals("omit-xml-declaration")) {
                if (value != null) {
                    checkYesNo(name, value);
                }
            } else if (name.equals("standalone")) {
                // standalone also accepts omit, besides yes and no.
                if (value != null && !value.equals("omit")) {
                    checkYesNo(name, value);
                }
            } else if (name.equals("undeclare-prefixes")) {
                if (value != null) {
                    checkYesNo(name, value);
                }
            } else if (name.equals("use-character-maps")) {
                if (value != null) {
                    checkQNameList(name, value, resolver);
                }
            } else if (name.equals("version")) {

            } else if (name.equals("{http://saxon.sf.net/}stylesheet-version")) {

            } else if (name.equals("{http://saxon.sf.net/}indent-spaces")) {
                if (value != null) {
                    checkIndentSpaces(name, value, resolver);
                }
            } else if (name.equals("{http://saxon.sf.net/}character-representation")) {

            } else if (name.equals("{http://saxon.sf.net/}next-in-chain")) {

            } else if (name.equals("{http://saxon.sf.net/}next-in-chain-base-uri")) {

            } else if (name.equals("{http://saxon.sf.net/}require-well-formed")) {
                if (value != null) {
                    checkYesNo(name, value);
                }
            } else if (name.equals("{http://saxon.sf.net/}suppress-indentation")) {
                if (value != null) {
                    checkQNameList(name, value, resolver);
                }
            } else if (name.equals("{http://saxon.sf.net/}double-space")) {
                if (value != null) {
                    checkQNameList(name, value, resolver);
                }
            } else if (name.equals("{http://saxon.sf.net/}wrap-result-sequence")) {
                if (value != null) {
                    checkYesNo(name, value);
                }
            } else if (name.equals("{http://saxon.sf.net/}supply-source-locator")) {
                if (value != null) {
                    checkYesNo(name, value);
                }
            } else {
                // A name in no namespace or in the Saxon namespace that is not listed above is
                // rejected.
                throw new XPathException(
                        "Unknown serialization parameter " + NameFormatter.format(name));
            }
        }
    }

    private static void checkMethod(String name, String value, NameChecker resolver)
            throws XPathException {
        // Besides the four built-in methods, only an expanded '{uri}local' name is accepted; a
        // prefixed name is rejected.
        if (!("xml".equals(value) || "html".equals(value) ||
                "xhtml".equals(value) || "text".equals(value) ||
                isQName(value, resolver))) {
            throw new XPathException(
                    "Invalid value for serialization method: must be xml, html, xhtml, text, or a QName in '{uri}local' form");
        }
    }

    private static void checkNormalizationForm(String name, String value, NameChecker resolver)
            throws XPathException {
        // Matching is case-sensitive, so nfc is rejected.
        if (!("NFC".equals(value) || "NFD".equals(value) || "NFKC".equals(value) || "NFKD".equals(value) ||
                "fully-normalized".equals(value) || "none".equals(value))) {
            throw new XPathException(
                    "Invalid value for normalization-form: must be NFC, NFD, NFKC, NFKD, fully-normalized, or none");
        }
    }

    public static void checkYesNo(String name, String value)
            throws XPathException {
        // This is an exact, case-sensitive match, so YES or true is rejected.
        if ("yes".equals(value) || "no".equals(value)) {
            // OK
        } else {
            throw new XPathException("Serialization parameter " + NameFormatter.format(name) + " must have the value yes or no");
        }
    }

    private static void checkIndentSpaces(String name, String value, NameChecker resolver)
            throws XPathException {
        try {
            // Zero is accepted. Values outside int range fail parsing and get the same message as
            // negatives.
            int i = Integer.parseInt(value);
            if (i < 0) {
                throw new XPathException(
                        "Value of " + NameFormatter.format(name) + " must be a non-negative integer");
            }
        } catch (NumberFormatException err) {
            throw new XPathException(
                    "Value of " + NameFormatter.format(name) + " must be a non-negative integer");
        }
    }

    /**
     * value must be non-empty, since charAt(0) throws on an empty string.
     */
    public static boolean isQName(String value, NameChecker resolver) {

        if (value.charAt(0) != '{') {
            return false;
        } else {
            int n = value.indexOf('}');
            // n < 2 rejects a missing '}' (-1) and an empty uri, as in '{}a'.
            if (n < 2) {
                return false;
            } else if (n == value.length() - 1) {
                return false;
            } else {
                // For example, with '{u}a' n is 2 and the local part 'a' goes to the resolver.
                String local = value.substring(n + 1);
                if (resolver.isValidName(local)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public static void checkQNameList(String name, String value, NameChecker resolver)
            throws XPathException {
        // Tokens are split on space, tab, CR and LF, and an empty or all-blank value passes. Each
        // token must be either '{uri}local' or a name the resolver accepts.
        StringTokenizer tok = new StringTokenizer(value, " \t\n\r", false);
        while (tok.hasMoreTokens()) {
            String qn = tok.nextToken();
            if (!isQName(qn, resolver)) {
                if (!resolver.isValidName(qn)) {
                    throw new XPathException("Value of " + NameFormatter.format(name) + " must be a list of QNames in '{uri}local' notation");
                }
            }
        }
    }


}
