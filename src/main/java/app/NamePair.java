/*
 * Holds a mutable pair of name and value strings in public fields.
 */
package app;

public final class NamePair
{
    public String name;
    public String value;
}
