package app;

/**
 * A reusable character buffer, handed out by BufferFactory and XmlDoc.
 */
public final class CharBuffer
{
    private final StringBuilder text = new StringBuilder( );

    public CharBuffer( )
    {
    }

    public final void append( String s )
    {
        text.append( s );
    }

    /**
     * The size hint is the capacity the buffer grows to at least.
     */
    public final void append( String s, int sizeHint )
    {
        text.ensureCapacity( sizeHint );
        text.append( s );
    }

    public final void append( char c )
    {
        text.append( c );
    }

    public final void appendChar( char c )
    {
        text.append( c );
    }

    public final int length( )
    {
        return text.length( );
    }

    public final void reset( )
    {
        text.setLength( 0 );
    }

    public final void clear( )
    {
        text.setLength( 0 );
    }

    @Override
    public final String toString( )
    {
        return text.toString( );
    }
}
