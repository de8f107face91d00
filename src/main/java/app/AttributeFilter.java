/*
 * Matches an element by one of its attributes, or by any attribute when the name is "*", comparing
 * the attribute value with the string form of value according to op.
 */
package app;

import java.util.List;

public final class AttributeFilter implements NodeFilter
{
    public String  attrName;
    public int     op;
    public Object  value;

    public AttributeFilter( String attrName, int op, Object value )
    {
        this.attrName = attrName;
        this.op = op;
        this.value = value;
    }

    public final boolean matches( XmlElement x, int depth )
    {
        // With "*", the first attribute whose value satisfies op makes the element match; an
        // element with no attribute list never matches.
        if( attrName.equals( "*" ) )
        {
            List attributes = x.attributes;
            if( attributes == null )
                return false;
            for( int i = 0; i < attributes.size( ); i++ )
            {
                Attribute attr = (Attribute)attributes.get( i );
                if( matchesAttribute( attr ) )
                    return true;
            }
            return false;
        }

        Attribute attr = x.getAttribute( attrName );
        if( attr == null )
            return false;
        return matchesAttribute( attr );
    }

    /**
     * Only op 1 and op 2 are handled; any other op makes every attribute fail, so the filter
     * matches nothing.
     */
    private boolean matchesAttribute( Attribute attr )
    {
        switch( op )
        {
            case 1: // equal
                return attr.getValue( ).equals( value.toString( ) );
                
            case 2: // not equal
            {
                if( !attr.getValue( ).equals( value.toString( ) ) )
                    return true;
                
                return false;
            }
        }

        return false;        
    }
}
