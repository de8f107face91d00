/*
 * Provides null-tolerant file helpers: deleting a file and extracting the text after a file name's
 * last dot.
 */
package app;

import java.io.File;

public final class FileUtils
{
    private static volatile boolean enabled = false;

    private static volatile boolean checked = false;

    //Returns true if the file was deleted and false if it was not.
    public static boolean deleteFile( File file )
    {
        if( file == null )
            return false;

        return file.delete( );
    }

    public static String getExtension( String filename )
    {
        if( filename == null )
            return null;
        int extstart;
        // Uses the last dot, so "a.tar.gz" gives "gz"; a name without a dot or ending in a dot
        // gives null.
        if( ( extstart =  filename.lastIndexOf( '.' ) ) == -1 )
            return null;
        String ext = filename.substring( extstart+1 );
        if( ext.length( ) == 0 )
            return null;
        return ext;
    }
}
