/*
 * Returns a string's fields in order; pos is where the next one starts.
 */
package app;

/**
 * Splits a string at each separator character; empty fields are kept.
 */
public final class CharTokenizer
{
    private final String text;
    private final char separator;
    private int pos;

    public CharTokenizer(String text, char separator)
    {
        this.text = text;
        this.separator = separator;
    }

    public boolean hasMore()
    {
        // Letting pos equal the length yields a final empty field: "a,b," gives a, b and "", and
        // "" gives one empty field.
        return pos <= text.length();
    }

    public String next()
    {
        int end = text.indexOf(separator, pos);
        if (end == -1)
            end = text.length();
        String field = text.substring(pos, end);
        pos = end + 1;
        return field;
    }
}
