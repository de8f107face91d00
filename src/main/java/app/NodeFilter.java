/*
 * Tests whether an element at a given depth satisfies a selection condition.
 */
package app;

public interface NodeFilter
{
    public boolean matches( XmlElement x, int depth );
}
