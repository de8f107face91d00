package app;

/**
 * A token read by arc.utils.Parser: its text, and whether it was enclosed in quotes.
 */
public final class ParsedToken {
    public String text;
    public boolean quoted;

    public ParsedToken(String text, boolean quoted) {
        this.text = text;
        this.quoted = quoted;
    }
}
