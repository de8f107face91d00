/*
 * Parses a character stream into an XmlElement tree through SAX callbacks. startElement adds each
 * element under the innermost open one and pushes it together with a pooled text buffer.
 * characters appends to the top buffer, and endElement pops both and stores the trimmed text as
 * the element's value. The two stacks move together, one buffer per open element, and parse
 * returns any leftover buffers to the pool whatever the outcome.
 */
package app;

import arc.xml.XmlDoc;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an XmlElement tree with the JDK's SAX parser. Names keep their prefixes, and xmlns
 * declarations stay ordinary attributes. XmlDoc keeps these in a pool, so one parses one
 * document at a time.
 */
public final class XmlParser extends DefaultHandler
{
    private final SAXParser parser;
    private final Stack open = new Stack();
    private final Stack texts = new Stack();
    private XmlElement root;

    public XmlParser() throws ParserConfigurationException, SAXException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(false);
        // No DTD is fetched over the network.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser = factory.newSAXParser();
    }

    public XmlElement parse(Reader r, XmlDoc doc) throws SAXException, IOException
    {
        root = null;
        try
        {
            parser.parse(new InputSource(r), this);
            return root;
        } finally
        {
            // After an error the stacks can still hold open elements; each unreleased buffer goes
            // back to XmlDoc and both stacks are emptied before the next parse.
            while (!texts.isEmpty())
                XmlDoc.releaseBuffer((CharBuffer)texts.pop());
            open.clear();
            parser.reset();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        XmlElement e = new XmlElement(qName);
        for (int i = 0; i < atts.getLength(); i++)
            e.addAttribute(new Attribute(atts.getQName(i), atts.getValue(i)));

        if (open.isEmpty())
            root = e;
        else
            ((XmlElement)open.peek()).addChild(e);

        open.push(e);
        texts.push(XmlDoc.borrowBuffer());
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // With no open element there is no buffer, so these characters are dropped.
        if (!texts.isEmpty())
            ((CharBuffer)texts.peek()).append(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        XmlElement e = (XmlElement)open.pop();
        CharBuffer text = (CharBuffer)texts.pop();
        // An element's buffer gathers its text from every callback, including text on either side
        // of child elements, so <a>x<b/>y</a> gives a the value "xy".
        String value = text.toString().trim();
        // Text of only white space leaves no value.
        if (value.length() > 0)
            e.value = value;
        XmlDoc.releaseBuffer(text);
    }
}
