/*
 * Pairs a name with a value and orders pairs by name alone, so pairs with equal names compare as
 * equal whatever their values.
 */
package app;

public final class KeyValue implements Comparable
{
    private String name;
    private String value;

    public KeyValue( )
    {
        name = null;
        value = null;
    }

    public KeyValue( String name, String value )
    {
        this.name = name;
        this.value = value;
    }

    public final int compareTo( Object o )
    {
        KeyValue other = (KeyValue)o;
        // A null name sorts before any non-null name, and two null names compare equal.
        if( name == null )
        {
            return other.name == null ? 0 : -1;
        }
        else if( other.name == null )
        {
            return 1;
        }
        return name.compareTo( other.name );
    }

    @Override
    public final String toString( )
    {
        // A null name or value prints as "null", e.g. "null=x".
        return new StringBuilder( ).append( name ).append( "=" ).append( value ).toString( );
    }

    public final String getName( )
    {
        return name;
    }

    public final String getValue( )
    {
        return value;
    }
}
