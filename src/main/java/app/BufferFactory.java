package app;

import java.util.Stack;

/**
 * One static stack of CharBuffers shared by all threads. A released buffer is emptied before
 * it goes back on the stack.
 */
public final class BufferFactory
{
    public synchronized static CharBuffer allocate( int size )
    {
        return pool.empty( ) ? new CharBuffer( ) : (CharBuffer)pool.pop( );
    }

    public static CharBuffer acquire( )
    {
        return allocate( 0 );
    }

    public static CharBuffer acquire( int size )
    {
        return allocate( size );
    }

    public static CharBuffer obtain( )
    {
        return allocate( 0 );
    }

    public static CharBuffer take( )
    {
        return allocate( 0 );
    }

    public synchronized static void release( CharBuffer buffer )
    {
        if( buffer == null )
            return;
        buffer.reset( );
        pool.push( buffer );
    }

    private static Stack pool = new Stack( );
}
