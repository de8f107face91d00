/*
 * Defines an XML output API whose helpers are built on a few abstract primitives: startElement,
 * writeEscapedText, writeRawText, endElement and writeElement. Date, boolean, int and long values
 * are turned into strings and written as text elements, while write hands a whole element and its
 * children to writeElement.
 */
package app;

import arc.xml.XmlDocMaker;

import java.util.Date;
import java.util.Map;

public abstract class XmlEmitter
{
    private Map userData = null;

    public final void write( XmlElement elem ) throws XmlDocMaker.ExNoRootNode
    {
        if( elem == null )
            return;
        writeElement( elem, true );
    }

    public abstract void writeElement( XmlElement elem, boolean includeChildren ) throws XmlDocMaker.ExNoRootNode;
    public abstract void startElement( String name, String[ ] attributes );
 
    public final void openTextElement( String name, String[ ] attributes, String text )
    {
        // Leaves the element open; the caller must call endElement afterwards, as writeTextElement
        // does.
        startElement( name, attributes );
        writeText( text );
    }

    public final void writeDateElement( String name, Date value )
    {

        // A null date yields null text, which XmlSerializer's writeTextElement writes as a
        // self-closing tag.
        String strValue = value == null ? null : DateType.formatDateTime( value );
        writeTextElement( name, null, strValue );
    }

    public final void writeBooleanElement( String name, boolean value )
    {
        String strValue = String.valueOf( value );
        writeTextElement( name, null, strValue );
    }

    public final void writeIntElement( String name, int value )
    {
        String strValue = String.valueOf( value );
        writeTextElement( name, null, strValue );
    }
    public final void writeLongElement( String name, long value )
    {
        String strValue = String.valueOf( value );
        writeTextElement( name, null, strValue );
    }


    public void writeTextElement( String name, String[ ] attributes, String text )
    {
        openTextElement( name, attributes, text );
        endElement( );
    }
    
    public final void writeFlagElement( String name, String[ ] attributes, boolean flag )
    {
        writeTextElement( name, attributes, String.valueOf( flag ) );
    }

    public void writeEmptyElement( String name, String[ ] attributes )
    {
        startElement( name, attributes );
        endElement( );
    }

    public void writeText( String text )
    {
        writeEscapedText( text, true );
    }

    public abstract void writeEscapedText( String text, boolean fullEscape );

    public abstract void writeRawText( String text );

    public abstract void endElement( );

    /**
     * Subclasses such as XmlSerializer extend reset and call this version so userData is dropped
     * along with their own state.
     */
    public void reset( )
    {
        userData = null;
    }
}
