package app;

/**
 * The decoding tables of the UTF-8 XML reader.
 */
public final class Utf8Tables
{
}
