/*
 * Serializes XML into an in-memory character buffer obtained from BufferFactory and returns the
 * accumulated text as a String.
 */
package app;

public final class StringXmlWriter extends XmlSerializer
{
    private int bufferSize;
    private CharBuffer buffer;
    private boolean closed2 = false;

    public StringXmlWriter(byte encoding) {
        this();
    }

    public StringXmlWriter ( int bufferSize )
    {
        this( "UTF-8", 32768 );
    }

    public StringXmlWriter ( )
    {
        this( "UTF-8", 0 );
    }

    private StringXmlWriter ( String encoding, int bufferSize )
    {
        super( encoding );
        this.bufferSize = bufferSize == 0 ? 1024 : bufferSize;
        buffer = BufferFactory.allocate( this.bufferSize );
    }

    public final String getResult( )
    {
        // Closes every element still open before reading the buffer, so the result ends with the
        // matching end tags.
        closeAll( );
        return buffer.toString( );
    }

    @Override
    public final void reset( )
    {
        super.reset( );
        // Clearing the buffer along with the open-element stack lets the writer start a new
        // document, which WriterPool relies on when it takes a writer back.
        buffer.clear( );
    }

    @Override
    protected final void finalize( ) throws Throwable
    {
        BufferFactory.release( buffer );
        super.finalize( );
    }

    @Override
    protected final void writeChars( String text )
    {
        buffer.append( text, bufferSize );
    }
}
