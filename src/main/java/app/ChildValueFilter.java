/*
 * Matches an element when at least one direct child with the given name has a value that satisfies
 * op against the string form of value. Matching children are gathered first, then their values
 * from valueFor(null) are tested in order until one passes.
 */
package app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChildValueFilter implements NodeFilter
{
    public String  name;
    public int     op;
    public Object  value;

    public ChildValueFilter( String name, int op, Object value )
    {
        this.name = name;
        this.op = op;
        this.value = value;
    }

    public final boolean matches( XmlElement x, int depth )
    {
        List children = null;
    
        int colon = name.indexOf( ':' );
        // A name containing a colon is compared with each child's qualified name, otherwise with
        // its local name; for example "a:b" matches only children whose qualifiedName is "a:b".
        boolean qname = colon == -1 ? false : true;

        if( x.children != null )
        {
            for( int i = 0; i < x.children.size( ); i++ )
            {
                XmlElement child = (XmlElement)x.children.get( i );
                if( qname )
                {
                    if( child.qualifiedName.equals( name ) )
                    {
                        if( children == null )
                            children = new ArrayList( );
                        children.add( child );
                    }
                }
                else 
                {
                    if( child.name.equals( name ) )
                    {
                        if( children == null )
                            children = new ArrayList( );
                        children.add( child );
                    }
                }
            }
        }

        // No child with the name, including an element without children, means no match.
        if( children == null )
            return false;

        boolean matched = false;

        Iterator iter = children.iterator( );
        while( iter.hasNext( ) )
        {
            XmlElement child = (XmlElement)iter.next( );
            // Children without a value are skipped, so with op 2 a valueless child never counts as
            // different; an op other than 1 or 2 leaves matched false.
            if( child.valueFor( null ) != null )
            {
                switch( op )
                {
                    case 1: // equal
                        matched = child.valueFor( null ).equals( value.toString( ) );
                        break;
                    case 2: // not equal
                        matched = !child.valueFor(null).equals( value.toString( ) );
                        break;
                }

                if( matched )
                    return true;
            }
        }

        return false;    
    }
}
