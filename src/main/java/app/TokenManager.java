package app;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The lexer of the profile language; the kinds are the indexes of ParserTokens.tokenImages.
 * Blanks and comments are skipped, end of input gives kind 0, and a character that starts no
 * token gives UNEXPECTED_CHAR, so the parser reports it with its line and column.
 */
public final class TokenManager implements ParserTokens
{
    private static final int EOF = 0, STRING = 8, WHOLE_NUMBER = 9, DECIMAL_NUMBER = 10, BYTES = 17,
        IDENTIFIER = 84, HEXSTRING = 85, UNEXPECTED_CHAR = 86;

    /**
     * The keywords, from their images: the quoted words among kinds 12 to 78.
     */
    private static final Map keywords = new HashMap();

    static
    {
        for (int kind = 12; kind <= 78; kind++)
        {
            String word = tokenImages[kind].substring(1, tokenImages[kind].length() - 1);
            if (Character.isLetter(word.charAt(0)))
                keywords.put(word, kind);
        }
    }

    private CharStream input;

    /**
     * The kind of the last token. A HEXSTRING is read only right after "bytes", because its digits
     * would otherwise read as a number or an identifier.
     */
    private int lastKind;

    public TokenManager(CharStream stream)
    {
        reInit(stream);
    }

    public void reInit(CharStream stream)
    {
        input = stream;
        lastKind = EOF;
    }

    public Token getNextToken()
    {
        Token t = new Token();
        char c;
        try
        {
            c = skipBlanks();
        }
        catch (IOException eof)
        {
            t.kind = EOF;
            t.image = "";
            t.beginLine = input.getBeginLine();
            t.beginColumn = input.getBeginColumn();
            return t;
        }
        t.beginLine = input.getBeginLine();
        t.beginColumn = input.getBeginColumn();
        try
        {
            if (lastKind == BYTES && Character.digit(c, 16) >= 0)
                t.kind = readWhile(HEXSTRING, "0123456789abcdefABCDEF");
            else if (c == '"')
                t.kind = readString();
            else if (Character.isDigit(c))
                t.kind = readNumber();
            else if (Character.isLetter(c) || c == '_')
            {
                readWhile(IDENTIFIER, null);
                Integer keyword = (Integer) keywords.get(input.GetImage());
                t.kind = keyword == null ? IDENTIFIER : keyword;
            }
            else
                t.kind = readSymbol(c);
        }
        catch (IOException eof)
        {
            // Input ended inside a string
            t.kind = UNEXPECTED_CHAR;
        }
        t.image = input.GetImage();
        lastKind = t.kind;
        return t;
    }

    /**
     * Skips blanks and comments; returns the first character of the next token.
     */
    private char skipBlanks() throws IOException
    {
        while (true)
        {
            char c = input.BeginToken();
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r')
                continue;
            if (c != '/' || !next('*'))
                return c;
            char prev = 0;
            while ((c = input.readChar()) != '/' || prev != '*')
                prev = c;
        }
    }

    /**
     * Reads the next character when it is the given one; otherwise leaves it unread.
     */
    private boolean next(char expected)
    {
        try
        {
            if (input.readChar() == expected)
                return true;
            input.backup(1);
        }
        catch (IOException eof)
        {
        }
        return false;
    }

    /**
     * Reads on while the characters are in chars (null: the rest of an identifier).
     */
    private int readWhile(int kind, String chars)
    {
        try
        {
            while (true)
            {
                char c = input.readChar();
                boolean more = chars == null
                    ? Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.'
                    : chars.indexOf(c) >= 0;
                if (!more)
                {
                    input.backup(1);
                    return kind;
                }
            }
        }
        catch (IOException eof)
        {
            return kind;
        }
    }

    private int readString() throws IOException
    {
        char c;
        while ((c = input.readChar()) != '"')
        {
            if (c == '\\')
                input.readChar();
        }
        return STRING;
    }

    private int readNumber()
    {
        readWhile(WHOLE_NUMBER, "0123456789");
        if (!next('.'))
            return WHOLE_NUMBER;
        int length = input.GetImage().length();
        readWhile(DECIMAL_NUMBER, "0123456789");
        if (input.GetImage().length() > length)
            return DECIMAL_NUMBER;
        input.backup(1);
        return WHOLE_NUMBER;
    }

    private int readSymbol(char c)
    {
        switch (c)
        {
            case '{': return 39;
            case '}': return 57;
            case '(': return 43;
            case ')': return 58;
            case '=': return 79;
            case '>': return next('=') ? 80 : 81;
            case '<': return next('=') ? 82 : 83;
            default: return UNEXPECTED_CHAR;
        }
    }
}
