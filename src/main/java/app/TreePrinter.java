/*
 * Prints an element tree as indented text, one line per element showing its qualified name,
 * attributes and value. dump skips the root itself and starts with its children on level 1;
 * dumpNodes then recurses with the level raised by one, and writeIndent repeats indentString once
 * per level. newline appends lineSuffix before each line break, and subclasses may override it.
 */
package app;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TreePrinter
{
    private PrintStream out;
    public String       indentString = "    ";
    private String      nodePrefix = ":";
    private String      attrPrefix = "-";
    public String       openMarker = null;
    public String       closeMarker = null;
    public String       lineSuffix = null;
    private Vector      buffer = null;
    private String      label = null;

    public TreePrinter( OutputStream stream )
    {
        try
        {
            // The stream is wrapped as UTF-8 with auto-flush; if wrapping throws, the failure is
            // swallowed and out stays null.
            out = new PrintStream( stream, true, "UTF-8" );
        }
        catch( Throwable t )
        {
        //Ignore
        }
    }

    public TreePrinter( PrintStream stream )
    {
        out = stream;
    }

    public final void dump( XmlElement x )
    {
        if( x == null )
            return;
        dumpNodes( x.children, 1 );
    }

    private void dumpNodes( List children, int level )
    {
        if( children == null )
            return;

        for( int i=0; i<children.size(); i++ )
        {
            XmlElement child = ( XmlElement ) children.get( i );
            writeIndent( level );
            // Each line starts with nodePrefix, e.g. a level 2 element named item prints with the
            // defaults as eight spaces then ":item".
            out.print( nodePrefix + child.qualifiedName );

            if( child.attributes != null )
            {
                Iterator it = child.attributes.iterator();
                while( it.hasNext() )
                {
                    Attribute a = ( Attribute ) it.next();
                    out.print( " " );
                    String value = a.getValue();
                    value.startsWith( attrPrefix );
                    // Each attribute prints as a space, attrPrefix, its name, a space and the
                    // quoted value, e.g. -id "7".
                    out.print( this.attrPrefix+a.name+" \""+value+"\"" );
                }
            }
            if( child.valueFor( null ) != null )
                out.print( " \""+child.valueFor( null ) +"\"" );
            newline();

           ArrayList grandChildren = child.children;
           if( grandChildren != null )
           {
               // When openMarker is set, a marker line before the children and a closeMarker line
               // after them are written at the parent's indentation.
               if( this.openMarker != null )
               {
                   writeIndent( level );
                   out.print( openMarker );
                   newline();
               }

               dumpNodes( grandChildren, level + 1 );

               if( this.openMarker != null )
               {
                   writeIndent( level );
                   out.print( closeMarker );
                   newline();
               }
           }
        }
    }

    protected void newline()
    {
        if( lineSuffix != null )
        {
            out.print( lineSuffix );
        }

        out.print( "\n" );
    }


    private void writeIndent( int level )
    {
        if( this.indentString != null )
            for( int i = 0; i < level; i++ )
                out.print( this.indentString );
    }

}
