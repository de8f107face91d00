package app;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A URL entry that can be read by the server.
 */
public final class UrlEntry extends OutputEntry 
{
	// The connection URL.
    private URL url;
    
    public UrlEntry(String name) throws IOException 
    {
        // The name is passed as the label and the name is null, so the first rewind takes the type
        // from the connection.
        super(null, null, name);
        this.url = new URL(name);
        // Opens the URL now; every rewind reopens it rather than seeking.
        rewind();
    }
    
    @Override
    public final void rewind() throws IOException
    {
        URLConnection conn = this.url.openConnection();
        String type = null;
        
        // setStream stores the type as the name, so later rewinds reuse the first type found.
        if (super.name == null) {
            type = conn.getContentType();
        }
        else {
        	type = super.name;
        } // end if
        
        if (type != null) {
            int paramIndex;
			// Parameters are dropped; for example, "text/xml; charset=UTF-8" becomes "text/xml".
			if (-1 != (paramIndex = type.indexOf(';'))) {
                type = type.substring(0, paramIndex);
            } // end if
        } // end if
        
        long size;
        ArchiveEntryStream bs = StylesheetMetadataTransformer.openStylesheet(this.url.toExternalForm());
        // A negative length means the size is unknown, so a counting wrapper is used in place of a
        // seekable one.
        if ((size = bs.length()) < 0) {
            this.setStream(type, new CountingInputStream(bs), normalize(this.url));
        } 
        else {
            this.setStream(type, new SeekableInputStream(bs, size), normalize(this.url));
        } // end if
    }

    /**
     * Convert the URL to normalized form.
     *
     * @param url  the specified URL
     * @return  the URL string with slashes converted
     */
    private static String normalize(URL url)
    {
        String urlString = url.toString();
        // Backslashes become forward slashes; for example, "file:C:\a" becomes "file:C:/a".
        return urlString.replace('\\', '/');
    }
}
