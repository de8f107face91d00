/*
 * Turns XmlElement trees and start, text and end calls into XML markup, sending every piece of
 * text through the abstract writeChars. A stack of ElementInfo holds the open elements, so endTag
 * knows which name to close and declareNamespace can skip a prefix an enclosing element already
 * binds. startElement pushes and endElement or closeAll pop, so calls must be balanced; endElement
 * on an empty stack throws from Stack.pop.
 */
package app;

import java.util.Iterator;
import java.util.Stack;

public abstract class XmlSerializer extends XmlEmitter implements TextSink
{
    private Stack   openElements = new Stack();
    private boolean closed = false;
 
    public XmlSerializer( String encoding )
    {
    }

    @Override
    public final void writeElement( XmlElement elem, boolean includeChildren )
    {
        writeNode( elem, null, includeChildren );
    }

    public final void writeNode( XmlElement elem, ElementDefinition def, boolean fullTree )
    {
        // An element with no children and no value is written as a self-closing tag and gets no
        // end tag.
        boolean       isEmpty = elem.children == null && elem.valueFor( null ) == null;

        ElementInfo info = null;

        // With fullTree false only the children are written, each in full, without this element's
        // own tags.
        if( fullTree )
        {
            writeChars( "<" );
            String qualifiedName = elem.qualifiedName;
            writeChars( qualifiedName );
            info = new ElementInfo( qualifiedName, elem.attributes );
            
            declareNamespace( info );

            if( elem.attributes != null)
            {
                Iterator iter = elem.attributes.iterator();
                while( iter.hasNext() )
                {
                    Attribute attribute = (Attribute)iter.next();
                    writeChars( " " );

                    writeChars( attribute.name );
                    writeChars( "=\"" );
                    escapeText( attribute.getValue() );
                    writeChars( "\"" );
                }
            }

            if( !isEmpty )
            {
                writeChars( ">" );
                // The value comes from valueFor with the element definition, which for children is
                // looked up by local name through def.findChild.
                String value = elem.valueFor( def );
                writeEscapedText( value, true );
            }
            else
                writeChars( "/>");
        }

        if( elem.children != null )
        {
            if( fullTree )
                ;

            // The element is pushed only while its children are written, so their prefixes see its
            // namespace declarations; when fullTree is false nothing is pushed.
            if( info != null )
                openElements.push( info );
            
            Iterator childIter = elem.children.iterator();
            while( childIter.hasNext() )
            {
                XmlElement child = (XmlElement)childIter.next();
                writeNode( child, def == null ? null : def.findChild( child.name ), true );
            }

            if( info != null )
            {
                openElements.pop();
            }
        }

        if( fullTree && !isEmpty )
        {
            writeChars( "</" );
            String qualifiedName = elem.qualifiedName;
            writeChars( qualifiedName );
            writeChars( ">" );
        }

        if( fullTree )
        {
        }
    }
    
    @Override
    public final void startElement( String name, String[ ] attributes )
    {
        startTag( name, attributes, true );
    }
    
    private void writeAttributes( String[ ] attributes )
    {
        if( attributes != null )
        {
            // attributes alternates names and values, e.g. {"id", "7", "x", null} writes only
            // id="7"; pairs with a null value are skipped.
            for( int i = 0; i < attributes.length; i += 2 )
            {
                if( attributes[ i + 1 ] != null )
                {
                    writeChars( " " );
                    writeChars( attributes[ i ] );
                    writeChars( "=\"" );
                    escapeText( attributes[ i + 1 ] );
                    writeChars( "\"" );
                }
            }
        }
    }

    private void startTag(  String name, String[ ] attributes, boolean noDepth )
    {
        ElementInfo info = new ElementInfo( name, attributes );
        
        writeChars( "<" );
        writeChars( info.qualifiedName );
        
        // The namespace is checked before the element is pushed, so the stack search covers only
        // enclosing elements, while the element's own xmlns attributes are checked through
        // declaresPrefix.
        declareNamespace( info );

        openElements.push( info );
        
        writeAttributes( attributes );

        writeChars( ">" );
        if( noDepth )
            ;
    }

    private void declareNamespace( ElementInfo info )
    {
        // Nothing is written for an unprefixed name or when the element's own attributes declare
        // its prefix.
        if( info.prefix == null || info.declaresPrefix( info.prefix ) )
            return;

        String prefix = info.prefix;
        boolean found = false;
        for( int i = 0; i < openElements.size(); i++ )
        {
            ElementInfo pinfo = (ElementInfo)openElements.get(i);
            // An enclosing element counts if it uses the same prefix or declares it with an xmlns
            // attribute.
            if( pinfo.prefix != null && pinfo.prefix.equals( prefix ) || pinfo.declaresPrefix( prefix ) )
            {
                found = true;
                break;
            }
        }

        if( found )
        {
            return;
        }

        String uri = Text.identity( info.prefix );
        writeChars( " xmlns:" );

        //No enclosing element declares this prefix, so declare it here.
        writeChars( info.prefix );
        writeChars( "=\"" );
        writeChars( uri );
        writeChars( "\"" );
    }

    @Override
    public final void writeEmptyElement( String name, String[ ] attributes )
    {
        writeTextElement( name, attributes, null );
    }

    @Override
    public final void writeTextElement( String name, String[ ] attributes, String text )
    {
        // Null text produces a self-closing tag that is never pushed, so no endElement is needed;
        // otherwise the tag is opened, the escaped text written and the tag closed at once.
        if( text == null )
        {
            ElementInfo info = new ElementInfo( name, attributes );
            writeChars( "<" );
            writeChars( info.qualifiedName );
            declareNamespace(info);

            writeAttributes( attributes );
            writeChars("/>");
        }
        else
        {
            startTag( name, attributes, false );
            writeEscapedText( text, true );
            endTag( false );
        }
    }

    public final void escapeText( String text )
    {
        final TextSink writer = this;
        if( text == null )
            return;

        // Text with no character flagged by Margins.indexOfInvalidXmlChar is written in one call;
        // otherwise the runs between flagged characters are copied unchanged.
        int index = Margins.indexOfInvalidXmlChar( text, 0 );
        if( index == -1 )
        {
            writer.write( text );
            return;
        }

        int startpos = 0;
        while( index != -1 )
        {
            if( index != startpos )
                writer.write( text.substring( startpos, index ) );
            char c = text.charAt( index );

            // Four flagged characters are written as entity references, and the two in cases 11
            // and 12 are dropped.
            switch( c )
            {
            case 34:
                writer.write( "&#34;" );
                break;

            case 38:
                writer.write( "&#38;" );
                break;

            case 60:
                writer.write( "&lt;" );
                break;

            case 62:
                writer.write( "&gt;" );
                break;

            case 11: // '\013'
            case 12: // '\f'
                break;

            default:
                // Any other flagged character is kept only if it is defined, outside the surrogate
                // range and not among the excluded control characters; otherwise it is dropped.
                if( c > '\b' && ( c < '\016' || c > '\037' ) && Character.isDefined( c ) && ( c < '\uD800' || c > '\uDFFF' ) )
                    writer.write( String.valueOf( c ) );
                break;
            }
            // Scanning resumes after the handled character, and any tail after the last flagged
            // one is written at the end.
            startpos = index + 1;
            index = Margins.indexOfInvalidXmlChar( text, startpos );
        }
        if( startpos < text.length( ) )
            writer.write( text.substring( startpos ) );
    }

    public final void write( String text )
    {
        writeChars( text );
    }

    @Override
    public final void writeText( String text )
    {
        writeEscapedText( text, true );
    }

    @Override
    public final void writeEscapedText( String text, boolean fullEscape )
    {
        if( text == null )
            return;
        if( fullEscape )
            escapeText( text );
        else
            writeChars( text );
    }

    @Override
    public final void writeRawText( String text )
    {
        if( text == null )
            return;
        writeChars( text );
    }


    @Override
    public final void endElement( )
    {
        endTag( true );
    }
    
    private void endTag( boolean nodepth )
    {
        // Pops the innermost open element, so end tags are always written in reverse order of
        // opening.
        ElementInfo info = (ElementInfo)openElements.pop();
        writeChars( "</" );
        writeChars( info.qualifiedName );
        writeChars( ">" );
        if( nodepth )
        	;
    }


    public final void closeAll( )
    {

        // Writes an end tag for each element still open, innermost first, leaving the stack empty.
        while( !openElements.empty( ) )
        	endTag( true );
    }

    @Override
    public void reset( )
    {
        super.reset( );
        // Clearing the stack discards any open elements without writing their end tags.
        openElements.clear();
    }
    
    protected abstract void writeChars( String chars );
}
