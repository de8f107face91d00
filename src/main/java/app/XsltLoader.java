package app;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * Loads a Transformer from the specified systemId location.
 */
public class XsltLoader
{
    /**
         * Loads a Transformer from the stylesheet at the specified URL.
         */
    public Transformer loadTransformer( String systemId ) throws IOException, TransformerException
    {
        // The stream is closed in the finally block even when compiling the stylesheet fails.
        URL url = new URL( systemId );
        URLConnection connection = url.openConnection( );
        InputStream stream = connection.getInputStream( );
        try
        {
            return loadTransformer( stream, systemId );
        }
        finally
        {
            stream.close( );
        }
    }

    private Transformer loadTransformer( InputStream stream, String systemId ) throws TransformerException
    {
        // The bytes go to the parser, which reads the stylesheet's own encoding declaration.
        StreamSource source = new StreamSource( stream );
        // The system id lets relative URIs in the stylesheet resolve against its location.
        source.setSystemId( systemId );

        TransformerFactory tFact = TransformerFactory.newInstance( );
        tFact.setURIResolver( new ResourceUriResolver( ) );

        // Errors reported while compiling are collected in log. Any Throwable from newTransformer
        // becomes a TransformerException carrying the log text (the cause's, when nothing was
        // logged) and the Throwable as its cause.
        MessageLog log = new MessageLog( );
        ErrorListener listener = new TransformErrorListener( log );

        tFact.setErrorListener( listener );

        try
        {
            return tFact.newTransformer( source );
        }
        catch( Throwable t )
        {
            throw new TransformerException( log.format( ), t );
        }
    }
}
