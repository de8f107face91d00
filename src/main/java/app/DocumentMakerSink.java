/*
 * Builds an in-memory tree of XmlElement nodes inside an XmlDocMaker from emitter-style callbacks,
 * instead of writing XML text. The maker's openDocs stack holds the chain of open elements.
 * startElement adds a new element under the maker's current element and pushes it, and endElement
 * pops it. Text calls act on the maker's current element. The first element started on an empty
 * stack becomes the maker's root, and reset clears both. Calls must nest as start/end pairs, and
 * text is only written while an element is open.
 */
package app;

import arc.xml.XmlDocMaker;

import java.util.Collection;
import java.util.Iterator;

public final class DocumentMakerSink
   extends XmlEmitter
{
   private XmlDocMaker maker;

   public DocumentMakerSink(XmlDocMaker maker)
   {
      this.maker = maker;
   }

   /**
    * Grafts a tree that is already built under the maker's current element. When
    * includeElementAsDocumentNode is false, only e's children are moved across and e itself is
    * left out. Throws ExNoRootNode when no element is current.
    */
   public final void writeElement(XmlElement e, boolean includeElementAsDocumentNode)
      throws XmlDocMaker.ExNoRootNode
   {
      XmlElement current = maker.getCurrent();

      if (current == null)
         throw new XmlDocMaker.ExNoRootNode();

      // append tree to current head
      if (includeElementAsDocumentNode == true)
         current.addChild(e);
      else
      {
         // append everything to current head
         Collection children = e.children;

         if (children != null)
            for (Iterator i=children.iterator();i.hasNext();)
               current.addChild((XmlElement)i.next());
      }
   }

   /**
    * attributes is read as a flat array of name/value pairs, so it must have even length. For
    * example, {"id","7","x",null} adds only id=7 because pairs with a null value are dropped.
    */
   public final void startElement(String name, String[] attributes)
   {
      XmlElement child = new XmlElement(name);

      if (attributes != null)
         for (int i=0;i<attributes.length;i+=2)
         {
            String key   = attributes[i];
            String value = attributes[i + 1];

            if (value != null)
               child.addAttribute(new Attribute(key, value));
         }

      XmlElement current = maker.getCurrent();

      if (current != null)
         current.addChild(child);

      // set root node if we have to
      if (maker.openDocs.isEmpty())
         maker.root = child;

      // push stack
      maker.openDocs.push(child);
   }

   /**
    * Overwrites whatever value the current element already holds instead of appending to it.
    */
   public final void writeEscapedText(String text, boolean atomic)
   {
      XmlElement element = maker.getCurrent();
      element.value = text;
   }

   public final void writeRawText(String contents)
   {
      if (contents == null)
         return;

      XmlElement element = maker.getCurrent();
      String value = element.valueFor(null);
      
      // With no existing value the contents are stored as they are. Otherwise they are appended,
      // so writing "a" and then "b" leaves "ab".
      if (value == null)
         element.value = contents;
      else
      {
         StringBuilder sb = new StringBuilder();
         element.value = sb.append(element.valueFor(null)).append(contents).toString();
      }
   }

   public final void endElement()
   {
      maker.openDocs.pop();
   }

   /**
    * Discards the open chain and the root, so the next startElement begins a new document.
    */
   public final void reset()
   {
      maker.openDocs.clear();
      maker.root = null;
   }
}
