/*
 * Matches elements by name, with "*" accepting any name, and then optionally requires a nested
 * child filter to accept the same element at the same depth.
 */
package app;

public final class ElementNameFilter extends NodeTest
{
    public NodeFilter child = null;
    private boolean prefixed;

    public ElementNameFilter( String name )
    {
        super( name );
        checkPrefix( name );
    }

    public ElementNameFilter( String name, NodeFilter child )
    {
        super( name );
        this.child = child;
        checkPrefix( name );
    }

    /**
     * Decides once, at construction, whether the name has a colon, which selects qualified-name
     * comparison in matches.
     */
    private void checkPrefix( String name )
    {
        if( name.indexOf( ':' ) == -1 )
            prefixed = false;
        else
            prefixed = true;
    }

    public final boolean matches( XmlElement x, int depth )
    {
        if( !super.name.equals( "*" ) )
        {
            if( prefixed )
            {
                //A prefixed name is compared with the qualified name,
                //an unprefixed one with the local name.
                if( !x.qualifiedName.equals( super.name ) )
                    return false;
            }
            else if( !x.name.equals( super.name ) )
                return false;
        }
    
        // The child filter sees the same element, not its children, so it acts as an extra
        // condition.
        if( this.child != null )
        {
            if( !child.matches( x, depth ) )
                return false;
        }
        
        return true;
    }
}
