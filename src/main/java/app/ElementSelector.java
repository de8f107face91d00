/*
 * Holds an element name through NodeTest and adds no matching logic.
 */
package app;

public final class ElementSelector extends NodeTest
{
    public ElementSelector( String name )
    {
        super( name );
    }
}
