/*
 * Defines one element of a definition tree: its attribute definitions, its child definitions in
 * order, and a propagated flag that is pushed down the subtree. Trees are built with addAttribute
 * and addChild, which reject duplicate names and set parent links; getPath joins those links into
 * a slash path. findChild resolves a small path syntax with ".", ".." and "[@attr='v']"
 * predicates. validate checks an XmlElement against the definition. It takes matched attributes
 * and children out of working lists, so anything left over is reported as unexpected. It also
 * replaces each matched value with its parsed form before descending.
 */
package app;

import arc.dtype.XmlDocType;
import arc.xml.XmlDocDefinition;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public final class ElementDefinition
   extends NodeDefinition
{
   /**
    * Kept in insertion order, because matchesName and equalsStructure compare attributes by
    * position.
    */
   private List  attributes;
   private List  children;
   /**
    * When false, validate returns after the attribute checks and child elements are not examined.
    */
   private boolean  ordered;
   /**
    * While true, addChild skips its duplicate-name check. propagateFlag pushes the value down to
    * every descendant.
    */
   private boolean  propagated;

   public ElementDefinition(
      String    name,
      ValueType valueType,
      String    uri,
      int       minOccurs,
      int       maxOccurs)
   {
      super(name, valueType, uri, minOccurs, maxOccurs);

      // Enforces 0 <= minOccurs <= maxOccurs. For example, (min 1, max 0) passes the first test
      // and fails the second.
      if (minOccurs < 0)
         throw new IllegalArgumentException(
            "Min occurs must be in the range [0,Integer.MAX_VALUE]");

      if (maxOccurs < minOccurs)
         throw new IllegalArgumentException(
            "Max occurs must be in the range [min occurs,Integer.MAX_VALUE]");

      this.attributes = new ArrayList(2);
      this.children   = new ArrayList(2);
      this.ordered    = true;
      this.propagated = false;
   }

   //=--------------------------------------------------------------------------=
   // CHECK STRUCTURE
   //

   public final boolean matchesName(NodeDefinition f)
   {
      // Two definitions match only when their names are equal and their attribute lists are
      // pairwise structurally equal in the same order. Children, occurrence bounds and the ordered
      // flag are ignored, unlike in equalsStructure.
      if (super.matchesName(f) == false)
         return false;

      if ((f instanceof ElementDefinition) == false)
         return false;

      ElementDefinition other = (ElementDefinition)f;

      if (attributes.size() != other.attributes.size())
         return false;

      for (int i = 0; i < attributes.size(); i++)
      {
         if (((AttributeDefinition)attributes.get(i)).
            equalsStructure((AttributeDefinition)other.attributes.get(i)) == false)
            return false;
      }

      return true;
   }

   public final boolean equalsStructure(NodeDefinition f)
   {
      // Deep comparison: the base fields first, then the ordered flag, then attributes and
      // children compared by index, recursing into child definitions. The same members listed in a
      // different order compare unequal.
      if (super.equalsStructure(f) == false)
         return false;

      if ((f instanceof ElementDefinition) == false)
         return false;

      ElementDefinition other = (ElementDefinition)f;

      if (ordered != other.ordered)
         return false;

      if (attributes.size() != other.attributes.size())
         return false;

      if (children.size() != other.children.size())
         return false;

      for (int i = 0; i < attributes.size(); i++)
      {
         if (((AttributeDefinition)attributes.get(i)).
            equalsStructure((AttributeDefinition)other.attributes.get(i)) == false)
            return false;
      }

      for (int i = 0; i < children.size(); i++)
      {
         if (((ElementDefinition)children.get(i)).
            equalsStructure((ElementDefinition)other.children.get(i)) == false)
            return false;
      }

      return true;
   }

   /**
    * Sets the flag on this definition, then depth-first on each child not yet in cache. Shared or
    * cyclic child definitions are therefore visited once. The early return also stops the descent
    * at any subtree that already carries the value.
    */
   private void propagateFlag(Set cache, boolean flag)
   {
      if (propagated == flag)
         return;

      propagated = flag;

      if (children == null)
         return;

      for (int i = 0; i < children.size(); i++)
      {
         ElementDefinition e = (ElementDefinition)children.get(i);

         if (cache.contains(e))
            continue;

         cache.add(e);
         e.propagateFlag(cache, flag);
      }
   }

   //=--------------------------------------------------------------------------=
   // PATH
   //

   public final String getPath()
   {
      // Recurses up the parent links. For example, root "a" with child "b" and grandchild "c"
      // gives "a/b/c" for c.
      if (super.parent != null)
      {
         StringBuilder sb = new StringBuilder();
         return (sb.append(super.parent.getPath()).append("/").append(name)).toString();
      }
      else
         return name;
   }

   //=--------------------------------------------------------------------------=
   // DEFINITION ACCESS
   //

   public final ElementDefinition findChild(String name)
   {
      // Resolves one segment at a time. Text before the first slash is the segment, and the rest
      // is looked up recursively on the child found. A predicate such as item[@kind='x'] gives
      // predicate "@kind='x'". That becomes key "kind" by dropping "@", and value "x" by dropping
      // the first and last characters. A predicate without "=" or without a leading "@" is
      // ignored, and the bare name is matched.
      String predicateKey   = null;
      String predicateValue = null;
      String childName      = name;
      String restOfName     = null;
      int    slash;
      int    lsqb;

      if ((slash = childName.indexOf('/')) != -1)
      {
         restOfName = name.substring(slash + 1);
         childName = childName.substring(0, slash);
      }

      if ((lsqb = childName.indexOf("[")) != -1)
      {
         String predicate = childName.substring(
            lsqb + 1,
            childName.length() - 1);

         childName = childName.substring(0, lsqb);

         int eq;
         if ((eq = predicate.indexOf('=')) != -1)
         {
            predicateKey = predicate.substring(0, eq);
            predicateValue = predicate.substring(eq + 1);

            if (predicateKey.startsWith("@") == false)
               predicateKey = null;
            else
            {
               predicateKey   = predicateKey.substring(1);
               predicateValue = predicateValue.substring(
                  1,
                  predicateValue.length() - 1);
            }
         }
      }

      // locate the definition named by the first path segment
      ElementDefinition child = null;

      // "." stays on this definition and ".." moves to the parent, so "../b" walks up and then
      // looks for b among the parent's children.
      if (childName.equals("."))
      {
         // handle 'this'
         child = this;
      }
      else if (childName.equals(".."))
      {
         // handle 'parent'
         child = (ElementDefinition)super.parent;
      }
      else
      {
         if (children != null)
         {
            // 1) Go through children, select those that match name
            for (Iterator i=children.iterator();i.hasNext() && child == null;)
            {
               ElementDefinition e = (ElementDefinition)i.next();

               // is it what we are looking for ?
               if (e.name.equalsIgnoreCase(childName) == false)
                  continue;

               // if there is no predicate, we have found it
               if (predicateKey == null)
               {
                  child = e;
                  continue;
               }

               // find attribute
               AttributeDefinition key = e.findAttribute(predicateKey);

               if (key == null)
                  continue;

               if (predicateValue != null && key.acceptsValue(predicateValue) == false)
                  continue;

               child = e;
            }
         }
      }

      // If any segment is not found the whole lookup returns null; no exception is thrown.
      if (child != null && restOfName != null)
         child = child.findChild(restOfName);

      return child;
   }

   /**
    * Linear, case-insensitive search by name. Returns null when nothing matches.
    */
   private AttributeDefinition findAttribute(String attributeName)
   {
      if (attributes == null)
         return null;

      for (Iterator i=attributes.iterator();i.hasNext();)
      {
         AttributeDefinition c = (AttributeDefinition)i.next();

         if (c.name.equalsIgnoreCase(attributeName) == true)
            return c;
      }

      return null;
   }

   public final AttributeDefinition addAttribute(AttributeDefinition c)
   {
      // Duplicates are detected case-insensitively, so adding "ID" after "id" throws
      // IllegalArgumentException naming this element's path.
      AttributeDefinition x = findAttribute(c.name);

      if (x != null)
      {
         StringBuilder sb = new StringBuilder();
         sb.append("The element ");
         sb.append(getPath());
         sb.append(" already has a definition for attribute ");

         throw new IllegalArgumentException(sb.append(c.name).toString());
      }

      c.parent = this;
      attributes.add(c);
      return c;
   }

   public final ElementDefinition addChild(ElementDefinition e)
   {
      // The duplicate check uses matchesName, so two children with the same name but differently
      // shaped attribute lists may coexist. The check is skipped entirely while this subtree is
      // propagated.
      if (propagated == false && children != null)
      {
         // check whether we have a node definition already for that element
         for (int i = 0; i < children.size(); i++)
         {
            ElementDefinition c = (ElementDefinition)children.get(i);

            // is this thing already defined ?
            if (e.matchesName(c))
            {
               StringBuilder sb = new StringBuilder();
               sb.append("The element ").append(getPath()).append(" already has a definition for element (named) '");

               throw new IllegalArgumentException(sb.append(e.name).append("'").toString());
            }
         }
      }

      e.parent = this;

      // A newly attached subtree takes this definition's flag, so the whole tree keeps one
      // consistent value.
      if (e.propagated != propagated)
      {
         e.propagateFlag(new HashSet(), propagated);
      }

      children.add(e);
      return e;
   }

   public final boolean acceptsValue(String s)
   {
      // With checkValue off, any string passes. A definition without a value type accepts only
      // null or empty text: "" passes and "x" fails.
      if (checkValue == false)
         return true;

      if (valueType != null)
         return super.acceptsValue(s);
      else
      {
         if (s != null && s.length() != 0)
            return false;
         else
            return true;
      }
   }

   //=--------------------------------------------------------------------------=
   // VALIDATION
   //
   public final void validate(
      String     path,
      XmlElement e,
      boolean    structureCheck,
      boolean    minOccursCheck)
      throws ParseException, XmlDocDefinition.ExInvalidXpath
   {
      // A) attributes
      LinkedList contextAttributes = null;

      // contextAttributes is a working copy of e's attributes. selectMatches removes each
      // attribute it claims, so whatever remains after the declared checks is undeclared. The copy
      // is built only when structureCheck is set, and every later use is guarded by the same flag.
      if (structureCheck)
      {
         contextAttributes = new LinkedList();

         if (e.attributes != null)
            contextAttributes.addAll(e.attributes);
      }

      // A.1) check for required declared attribute definition
      if (structureCheck)
         for (Iterator i = attributes.iterator(); i.hasNext(); )
         {
            AttributeDefinition c = (AttributeDefinition)i.next();

            // Attributes are selected by name only; no attribute filter is passed here.
            Collection selectedAttributes = selectMatches(c.name, null, contextAttributes);

            if (selectedAttributes == null)
            {
               // A missing attribute is an error only when its definition has minOccurs > 0 and is
               // also required.
               if (c.minOccurs > 0 && c.required)
                  throw new XmlDocDefinition.ExInvalidXpath(path, "missing attribute '" + c.name + "'");
            }
            else
            {
               // A.1.1) check number of occurences
               if (minOccursCheck)
               {
                  // minOccursCheck gates only the lower bound. The maxOccurs bound just after it
                  // is always enforced.
                  int size = selectedAttributes.size();

                  if(size < c.minOccurs)
                     throw new XmlDocDefinition.ExInvalidXpath(path,
                        "not enough attributes '" + c.name + "': expected at least " + c.minOccurs);
               }

               int size = selectedAttributes.size();

               if(size > c.maxOccurs)
                  throw new XmlDocDefinition.ExInvalidXpath(path,
                     "too many attributes '" + c.name + "': expected at most " + c.maxOccurs);

               // A.1.2) parse attribute value: accepts value ?
               for (Iterator j=selectedAttributes.iterator();j.hasNext();)
               {
                  Attribute attribute = (Attribute)j.next();

                  if (c.acceptsValue(attribute.getValue()) == false)
                     throw new XmlDocDefinition.ExInvalidXpath(
                        path,
                        "invalid value '" + attribute.getValue() +
                        "' for attribute '" + c.name +
                        "': expected " + c.describeValue() +
                        ": found '" + attribute.getValue() + "'");

                  // The attribute's stored value is replaced with the parsed form, so callers see
                  // the normalised text after validation.
                  String value = c.parseValue(attribute.getValue());
                  attribute.value = value;
               }
            }
         }

      // A.2) check for undeclared attribute
      if (structureCheck)
         if (contextAttributes.size() > 0)
         {
            for (Iterator j=contextAttributes.iterator();j.hasNext();)
            {
               Attribute attribute = (Attribute)j.next();

               // Leftover attributes named "xmlns:..." are namespace declarations and are skipped.
               // The first other leftover fails validation.
               if (attribute.name.startsWith("xmlns:") == true)
                  continue;

               throw new XmlDocDefinition.ExInvalidXpath(path, "unexpected attribute '" + attribute.name + "'");
            }
         }

      if (ordered == false)
         return;

      // B) children
      if (children.isEmpty())
         if (valueType != null && valueType.isSameType(XmlDocType.INSTANCE))
            return;

      // When there are no child definitions, only a value type equal to XmlDocType.INSTANCE
      // returns early. Otherwise the list is still built, and any actual child element ends up
      // reported as unexpected.
      LinkedList contextElements = new LinkedList();

      if (e.children != null)
         contextElements.addAll(e.children);

      //  B.1) check for required child
      for (Iterator i = children.iterator(); i.hasNext(); )
      {
         ElementDefinition childDefinition = (ElementDefinition)i.next();

         // a definition that contains itself is not reported as missing
         boolean requireChild = minOccursCheck;

         if (childDefinition == this)
            requireChild = false;

         // Besides the name, each attribute definition with a fixed value type filters the
         // candidates. An element is selected only if it carries that attribute with an accepted
         // value. Matched elements are removed from the list, so child definitions earlier in
         // order claim elements first.
         Collection childElements = selectMatches(childDefinition.name, childDefinition.attributes, contextElements);

         if (childElements == null)
         {
            if (requireChild)
            {
               // As with attributes, a missing child is an error only when its definition has
               // minOccurs > 0 and is required, and only while minOccursCheck is on.
               if (childDefinition.minOccurs  > 0 && childDefinition.required)
                  throw new XmlDocDefinition.ExInvalidXpath(path, "missing element '" + childDefinition.name + "'");
            }
         }
         else
         {
            // B.1.1) check number of occurrences
            if (minOccursCheck)
            {
               int size = childElements.size();

               if (size < childDefinition.minOccurs)
                  throw new XmlDocDefinition.ExInvalidXpath(path, "not enough elements '" + childDefinition.name + "': expected at least " + childDefinition.minOccurs);
            }

            int size = childElements.size();

            if (size > childDefinition.maxOccurs)
               throw new XmlDocDefinition.ExInvalidXpath(path, "too many elements '" + childDefinition.name + "': expected at most " + childDefinition.maxOccurs);

            // B.1.2) check type of child
            for (Iterator k=childElements.iterator();k.hasNext();)
            {
               XmlElement element = (XmlElement)k.next();

               // has value ?
               if (element.valueFor(null) == null)
               {
                  if (childDefinition.valueType == null || childDefinition.valueType.isNullable())
                     ;
                  else if (childDefinition.minOccurs > 0)
                     throw new XmlDocDefinition.ExInvalidXpath(
                        path + "/" + element.name,
                        "missing value : expected " + childDefinition.describeValue());
                  // type ids 13 and 16 may be supplied without a value
                  else if (childDefinition.valueType != null &&
                           (childDefinition.valueType.typeId() == 13 ||
                            childDefinition.valueType.typeId() == 16))
                     ;
                  else
                  {
                     throw new XmlDocDefinition.ExInvalidXpath(
                        path + "/" + element.name,
                        "has been supplied, but without a value: expected " + childDefinition.describeValue());
                  }
               }
               else if (childDefinition.acceptsValue(element.valueFor(null)) == false)
                  throw new XmlDocDefinition.ExInvalidXpath(path + "/" + element.name, "invalid value '" + element.valueFor(null) + "': expected " + childDefinition.describeValue() + ": found '" + element.valueFor(null) + "'");

               // B.1.3) parse
               String parsed = childDefinition.parseValue(element.valueFor(null));
               // The parsed value replaces the element's text before the descent. The recursive
               // call always passes structureCheck true, so descendants' attributes are checked
               // even if this call skipped its own.
               element.value = parsed;

               // B.1.4) go down
               childDefinition.validate(path + "/" + element.describe(),
                                        element,
                                        true,
                                        minOccursCheck);
            }
         }
      }

      // Elements that no child definition claimed are still in the list. Only the first one is
      // reported.
      if (contextElements.size() > 0)
      {
         XmlElement element = (XmlElement)contextElements.getFirst();
         throw new XmlDocDefinition.ExInvalidXpath(path, "unexpected sub-element '" + element.name + "'");
      }
   }

   private static Collection selectMatches(
      String     name,
      Collection attributeDefinitions,
      Collection nodeList)
   {
      // Returns null rather than an empty collection when nothing matches, and the callers rely on
      // that to detect missing nodes. Each selected node is removed from nodeList, so later calls
      // cannot select it again. Names compare case-insensitively.
      if (nodeList == null)
         return null;

      Collection selectedList = null;
      XmlNode    node;

      for (Iterator i=nodeList.iterator();i.hasNext();)
      {
         if ((node = (XmlNode)i.next()).getName().equalsIgnoreCase(name) == false)
            continue;

         boolean selected = true;

         if (attributeDefinitions != null && node instanceof XmlElement)
         {
            XmlElement element = (XmlElement)node;

            for (Iterator j=attributeDefinitions.iterator();j.hasNext();)
            {
               AttributeDefinition attribute = (AttributeDefinition)j.next();

               // Attribute definitions whose value type is not fixed are ignored when filtering.
               if (attribute.valueType.isFixed())
               {
                  Attribute act = element.getAttribute(attribute.name);

                  if (act == null)
                     selected = false;
                  else if (attribute.acceptsValue(act.getValue()) == false)
                     selected = false;
               }
            }
         }

         if (selected)
         {
            // Removing through the iterator is what leaves the caller's list holding only the
            // unmatched nodes.
            i.remove();

            if (selectedList == null)
               selectedList = new Vector();

            selectedList.add(node);
         }
      }

      return selectedList;
   }
}
