package arc.shell;

import app.ParsedCommand;
import app.ParsedToken;
import app.BufferFactory;
import app.CharBuffer;
import app.Attribute;
import app.XmlElement;
import arc.utils.Parser;

import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Syntax parser of the shell. It turns text commands into elements that can
 * be represented as an xml tree.
 *
 * <p>Every element starts with ':name' and may be followed by qualifiers
 * ('-name value'), a text value and a nested list of elements enclosed in
 * '&lt;' and '&gt;'.</p>
 */
public class ShellSyntax {

    /**
     * Joins the arguments starting from the specified position and parses
     * them into a list of elements.
     *
     * @param args array of arguments
     * @param start position to start from
     *
     * @return list of ParsedCommand elements
     *
     * @throws ShellSyntax.ExSyntax on a syntax error
     */
    public static Vector parseArgs(String[] args, int start) {

        // Returns null, not an empty Vector, when there is nothing from start on.
        if ( args == null || args.length <= start )
            return null;

        CharBuffer buf = BufferFactory.obtain();
        String s = null;

        try {

            // join the arguments, quoting those that contain spaces
            for (int i=start; i < args.length; i++) {

                if ( args[i] == null )
                    continue;

                if ( i > start )
                    buf.appendChar(' ');

                // find out if we should add quotes
                boolean add = false;
                // An argument holding a space is quoted so it stays one token, for example {":a",
                // "-x", "b c"} gives ":a -x \"b c\"". A one-element array and an argument already
                // starting with a quote are never quoted.
                if (( args.length > 1 ) && args[i].indexOf(' ') != -1 ) {

                    // add quote if:
                    if ( args[i].startsWith("\"") == false ) {
                        buf.appendChar('"');
                        add = true;
                    }
                }

                // append the argument
                buf.append(args[i]);

                if ( add )
                    buf.appendChar('"');
            }

            // The text is taken before the buffer is released in the finally.
            s = buf.toString();
        }
        finally {
            BufferFactory.release(buf);
        }

        Parser parser = new Parser( new StringReader(s) );
        // Top-level parsing, so a stray '>' is a syntax error.
        return ShellSyntax.parseElements(
            s, parser, false);
    }

    /**
     * Builds a result tree of the specified elements.
     */
    public static XmlElement buildResult(Collection nodes) {

        if ( nodes == null )
            return null;

        XmlElement result = new XmlElement("result");

        addElements(result, nodes);
        return result;
    }

    /**
     * Parses a text into elements.
     *
     * @param command whole command line to parse
     * @param parser parser the command line; parser is pointing
     * to the start of the token
     * @param matchingTerm set to true if we've started parsing tags
     * body, i.e. ":c xx yy < ...InnerItems Here..."; we stop parsing on
     * the reading the ">"
     *
     * @return parsed set
     *
     * @throws ShellSyntax.ExSyntax on a syntax error
     */
    private static Vector parseElements(
        String command, Parser parser, boolean matchingTerm) {
        try {

            Vector elements;

            // -1 initialize
            int tokenStart = -1;

            // current element name
            String name = null;

            String source = null;

            // current line of arguments
            Vector line = null;

            // current element's children
            Vector children = null;

            ParsedCommand element;
            String token = null;
            elements = new Vector();
            boolean finished = false;;

            while ( !finished ) {

                if ( token == null ) {

                    // Start of the token, kept for error messages.
                    tokenStart = parser.position;

                    // The element name is read up to a space or newline, not with nextToken. A
                    // name already held from the previous element is not read again.
                    token = parser.readUntil( new char[] {' ', '\n'} );

                    if ( token == null ) {

                        // no more elements
                        return elements;
                    }
                }

                // handle close tag
                if ( token.equals(">") ) {

                    if ( matchingTerm == false )
                        throw new ShellSyntax.ExSyntax(
                            command, tokenStart, "unexpected end of element '>'");

                    finished = true;
                    token = null;
                    continue;
                }

                // Every element must begin with ':', for example ":item" gives the name "item".
                if ( token.charAt(0) != ':')
                    throw new ShellSyntax.ExSyntax(
                        command, tokenStart, "expected element name in the form " +
                        "':name'. Found '" + token +"'");

                // read name
                name = token.substring(1);
                source = null;

                ParsedToken pt;

                // read values up to new element ( ":" ), contained element ( "<" ) or
                // end-of-text ( ">" ) data separator
                while ( true ) {

                    tokenStart = parser.position;

                    try {
                        pt = parser.nextToken();
                    }
                    catch ( Parser.ExMissingLeadingQuote ex) {
                        throw new ShellSyntax.ExSyntax(
                            command, tokenStart, ex.getMessage());
                    }
                    catch ( Parser.ExMissingClosingQuote ex) {
                        throw new ShellSyntax.ExSyntax(
                            command, tokenStart, ex.getMessage());
                    }

                    if ( pt == null ) {

                        // Running out of input inside a '<' body is an error. At top level it just
                        // ends the list.
                        if ( matchingTerm )
                            throw new ShellSyntax.ExSyntax(
                                command, tokenStart, "missing closing '>'");

                        finished = true;
                        break;
                    }

                    token = pt.text;

                    // handle explicitly quoted text as a value
                    if ( pt.quoted ) {

                        // A quoted token is the whole value and ends this element. The next token
                        // must start a new element or be '>'.
                        source = token;
                        token = null;
                        break;
                    }

                    boolean isValue = false;

                    // handle a qualifier; a '-' followed by a digit is a
                    // negative number and therefore a value
                    if ( token.charAt(0) == '-' &&
                         !(token != null &&
                           token.length() >= 2 &&
                           token.charAt(0) == '-' && Character.isDigit(token.charAt(1)))) {

                        // "-x" is a qualifier and "-5" is a value. For example "-count 3" adds
                        // "count" and "3" to line.
                        String qualifier = token.substring(1);

                        if ( line == null )
                            line = new Vector();

                        line.add(qualifier);

                        int newPos = parser.position;
                        try {
                            pt = parser.nextToken();
                        }
                        catch ( Parser.ExMissingLeadingQuote ex) {
                            throw new ShellSyntax.ExSyntax(
                                command, newPos, "missing leading quote");
                        }
                        catch ( Parser.ExMissingClosingQuote ex) {
                            throw new ShellSyntax.ExSyntax(
                                command, newPos, "missing closing quote");
                        }

                        if ( pt == null ) {
                            throw new ShellSyntax.ExSyntax(
                                command, newPos, "missing value for qualifier");
                        }

                        // An unquoted qualifier value cannot start with ':' or '-'. "-n -1" is an
                        // error, while "-n \"-1\"" is accepted.
                        if ( !pt.quoted ) {

                            // check that the next token is still a value
                            // not a new element or another qualifier
                            token = pt.text;
                            if ( token.charAt(0) == ':' ||
                                 token.charAt(0) == '-' ) {

                                throw new ShellSyntax.ExSyntax(
                                    command, newPos, "missing value for qualifier");
                            }
                        }

                        // line always holds name and value pairs, so addElements can read it two
                        // at a time.
                        line.add(pt.text);
                        continue;
                    }

                    // check for "\\<" which is a special escaped element
                    else if (token.equals("\\<")) {
                        // The escaped token is kept as a literal value, not as nesting.
                        token = "<";
                        isValue = true;
                    }
                    else if ( token.equals("\\>") ) {
                        token = ">";
                        isValue = true;
                    }
                    // check for ":" just as a value
                    else if ( token.equals(":")) {
                        token = ":";
                        isValue = true;
                    }
                    // a new element started, exit
                    else if (token.charAt(0) == ':')
                        break;
                    // nested item, try parsing it
                    else if ( token.equals("<")) {

                        // The nested call reads up to and including the matching '>'.
                        children = parseElements(
                            command, parser, true);
                    }
                    // handle ">" as an end-of-item - depending on
                    // the passed flag
                    else if ( token.equals(">")) {

                        if ( !matchingTerm )
                            throw new ShellSyntax.ExSyntax(
                                command, tokenStart, "unexpected end of element '>'");

                        // end the cycle
                        finished = true;
                        // The closing '>' ends this level, but the current element is still added
                        // below.
                        break;
                    }
                    else {
                        isValue = true;
                    }

                    if ( isValue ) {

                        if ( source == null )
                            source = token;
                        else {
                            // Values are joined with single spaces, for example ":a hello world"
                            // gives the text "hello world".
                            source = source + " " + token;
                        }

                        continue;
                    }
                } // cycle

                // build a qualifier
                String[] nameValues = null;
                if ( line != null ) {

                    nameValues = new String[line.size()];

                    // copy & transform
                    line.copyInto(nameValues);
                }

                // add this new element
                element = new ParsedCommand(name, nameValues, source, children);
                elements.add(element);

                // initialize a new element; the current token may already
                // hold the name of the next element
                children = null;
                // token is not cleared. After a break on ':', it already holds the next element's
                // name for the outer loop.
                name = null;
                source = null;
                line = null;
            }

            // Reached after a closing '>' or at the end of input.
            return elements;
        }
        catch ( Throwable thrown ) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Adds parsed elements to XmlElement.
     */
    private static void addElements(XmlElement result, Collection elements) {

        if ( elements == null )
            return;

        XmlElement next;
        Attribute attr;
        ParsedCommand seed;
        String[] args;

        for ( Iterator itr = elements.iterator(); itr.hasNext(); ) {

            seed = (ParsedCommand) itr.next();
            // Each element becomes a node named after it, holding its text.
            next = new XmlElement( seed.name, seed.source );

            // add arguments as name-value pairs
            if ((args = seed.args) != null ) {

                // args alternate name and value, so each step takes one pair as an attribute.
                for ( int i=0; i < args.length; i += 2 ) {

                    attr = new Attribute(args[i], args[i+1]);
                    next.addAttribute(attr);
                }
            }

            // add this new element
            result.addChild(next);

            // add sub-items
            addElements(next, seed.items);
        }
    }

    /**
     * Rethrows a throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A syntax error.
     */
    public static class ExSyntax extends Exception {

        /**
         * Constructs the exception.
         *
         * @param command command that has the error
         * @param position position of current token
         * @param text a custom message
         */
        public ExSyntax(String command, int position, String text) {
            super(describe(command, position, text));
        }

        /**
         * Returns a formatted message.
         *
         * @param command command line
         * @param pos current position
         * @param text error clue
         *
         * @return formatted error message
         */
        private static String describe(String command, int pos, String text) {

            // The message shows the command up to the failing position. For example ":a -x" at
            // position 3 gives ":a  ... ".
            command = command.substring(0, pos) + " ... ";
            return "syntax error in arguments '" + command + "' :" + text;
        }
    }
}
