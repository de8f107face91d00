/*
 * Enumeration entry, read by EnumerationType through its toString text.
 */
package app;

public final class EnumValue
{
    @Override
	final public String toString ()
    {
        return null;
    }
}
