/*
 * Matches any element whose depth equals the depth given at construction, ignoring the element
 * itself.
 */
package app;

public final class DepthFilter implements NodeFilter
{
    private int depth;

    public DepthFilter( int depth )
    {
        this.depth = depth;
    }

    public final boolean matches( XmlElement x, int depth )
    {
        if( depth == this.depth )
            return true;
        return false;
    }
}
