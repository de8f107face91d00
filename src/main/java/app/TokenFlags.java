/*
 * Holds four boolean tokenizer switches, all false by default.
 */
package app;

public final class TokenFlags {
    public boolean keepCase = false;
    public boolean splitCjk = false;
    public boolean keepDigits = false;
    public boolean keepSymbols = false;
}
