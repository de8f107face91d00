package app;

/**
 * One step of an XPath: the name of the element or attribute it selects.
 */
public abstract class NodeTest
{
    public String name;

    public NodeTest( String name )
    {
        this.name = name;
    }
}
