/*
 * Keeps a stack of StringXmlWriter objects for reuse: acquire pops one, or creates a new writer
 * when the stack is empty, and release resets a writer and pushes it back.
 */
package app;

import java.util.Stack;

public final class WriterPool
{
    public synchronized static StringXmlWriter  acquire( )
    {
        StringXmlWriter writer;
        if( pool.empty( ) )
        {
            writer = new StringXmlWriter( 32 * 1024 );
            pooling = true;
        }
        else
        {
            writer = (StringXmlWriter)pool.pop();
        }
        return writer;
    }

    public synchronized static void release( StringXmlWriter writer )
    {
        if( writer == null )
            return;

        // A null writer, or one released before acquire has ever created a writer, is not pooled.
        if( pooling )
        {
            try
            {
                writer.reset();
                pool.push( writer );
            }
            catch( Throwable t )
            {
            //Ignore.
            }
        }
    }

    private static Stack pool = new Stack( );
    private static boolean pooling = false;
}
