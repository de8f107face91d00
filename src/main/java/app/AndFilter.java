/*
 * Combines a list of NodeFilter objects into one: an element matches only if every filter accepts
 * it, so an empty list matches everything.
 */
package app;

import java.util.List;

public final class AndFilter implements NodeFilter
{
    public List filters;

    public AndFilter( List filters )
    {
        this.filters = filters;
    }

    public final boolean matches( XmlElement x, int lvl )
    {
        for( int i = 0; i < filters.size( ); i++ )
        {
            NodeFilter filter = (NodeFilter)filters.get( i );
            if( !filter.matches( x, lvl ) )
                return false;
        }
        return true;
    }
}
