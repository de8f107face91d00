/*
 * Records an element's qualified name, its prefix and its attributes so a serializer can tell
 * whether the element itself declares a namespace prefix.
 */
package app;

import java.util.List;

final class ElementInfo
{
    String prefix;
    String qualifiedName;

    //Could be a String[] or a List of Attribute objects.
    private Object attributes;

    public ElementInfo( String qualifiedName, Object attributes )
    {
        int colonIndex = qualifiedName.indexOf( ':' );
        // The prefix is the text before the first colon, e.g. "x:item" gives "x"; a name with no
        // colon has a null prefix.
        prefix = colonIndex == -1 ? null : qualifiedName.substring( 0, colonIndex );
        this.qualifiedName = qualifiedName;
        this.attributes = attributes;
    }

    public final boolean declaresPrefix( String prefix )
    {
        if( attributes == null )
            return false;

        // A String[] holds name and value pairs, so only even indexes are names; any other
        // non-null attributes object must be a List of Attribute.
        if( attributes instanceof String[ ] )
        {
            String[ ] attrs = (String[ ])attributes;
            for( int i = 0; i < attrs.length; i += 2 )
            {
                String aName = attrs[ i ];
                if( aName.startsWith( "xmlns:" ) && aName.equals( "xmlns:" + prefix ) )
                    return true;
            }
        }
        else
        {
            List atts = (List)attributes;
            for( int i = 0; i < atts.size( ); i++ )
            {
                Attribute attr = (Attribute)atts.get( i );
                String aName = attr.name;
                if( aName.startsWith( "xmlns:" ) && aName.equals( "xmlns:" + prefix ) )
                    return true;
            }
        }
        return false;
    }
}
