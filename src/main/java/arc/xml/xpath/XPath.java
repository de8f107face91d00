package arc.xml.xpath;

import app.AndFilter;
import app.AttributeFilter;
import app.Attribute;
import app.ChildValueFilter;
import app.ElementNameFilter;
import app.ElementSelector;
import app.NodeFilter;
import app.NodeTest;
import app.XmlElement;
import app.XmlNode;
import arc.xml.xpath.parser.XPathCompiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An XPath is a wrapper for an XML path expression, e.g.
 * /a/b/c/[attr='val']. It doesn't correspond exactly to the XPath specification,
 * and there is a simplified syntax that can be used when specifying XPaths, e.g. a/b/c/@attr.
 * Valid XPaths can be created by using the static <code>parse(String expr)</code> method.
 */
public final class XPath
{
  public List steps;
  
  public XPath()
  {
    steps = null;
  }
  
  private XPath(List steps)
  {
    this.steps = steps;
  }
  
  /**
   * Parses the input XPath expression.
   * @param expr the expression to parse
   */
  public static XPath parse(String expr)
  {
    try
    {
      int sl;
      List steps;
      
      // Only slashes gives null, which makes indexOf throw a NullPointerException. An empty string
      // gives an XPath with no steps.
      String xpath = normalize(expr);
      
      // Paths with predicates go to the compiler; plain paths are split here.
      if (xpath.indexOf('[') == -1)
      {
        sl = 0;
        int p = 0;
        
        // sl counts separators, one fewer than the steps: "a/b/@c" has 2 and yields 3 steps.
        for (p = xpath.indexOf('/'); p >= 0; p = xpath.indexOf('/', p+1))
        {
          sl++;  
        }
        
        steps = new ArrayList(sl);
        p = 0;
        int start = 0;
        
        for (p = xpath.indexOf('/', 0); p != -1; p = xpath.indexOf('/', start))
        {
          String step = xpath.substring(start, p);
          
          // An attribute step ends the path, and the XPath is returned at once.
          if (step.startsWith("@"))
          {
            String attrName = step.substring(1);
            
            steps.add(new ElementSelector(attrName));
            
            if (steps.size() <= sl)
            {
              throw new XPath.ExInvalid(step, "trailing separaators after attribute");
            }
            
            return new XPath(steps);
          }
          
          steps.add(new ElementNameFilter(step));
          
          start = p + 1;
          
          if (start >= xpath.length())
            break;
        }
        
        // Text after the last separator, or the whole path if it has none, is the final step.
        if (start < xpath.length())
        {
          String step = xpath.substring(start);
          
          if (step.startsWith("@"))
          {
            String attrName = step.substring(1);
            
            steps.add(new ElementSelector(attrName));
          } else
          {
            steps.add(new ElementNameFilter(step));
          }
        }
        
        return new XPath(steps);
        
      } else
      {
        return XPathCompiler.compile(xpath);
      }
    } catch (Throwable t)
    {
      // Passes XPath.ExInvalid and compiler errors on undeclared.
      throw rethrow(t);
    }
  }
  
  /**
   * Strips leading and trailing slashes: "//a/b/" gives "a/b", "/" or "///" gives null, and ""
   * stays "".
   */
  public static String normalize(String input)
  {
    String output = input;

    while (output.startsWith("/"))
    {
      if (output.length() == 1)
      {
        // Ugh! A path containing only one or more forward slashes!
        return null;
      }

      output = output.substring(1);
    }

    while (output.endsWith("/"))
    {
      output = output.substring(0, output.length() - 1);
    }

    return output;
  }
  
  /**
   * Add a new step onto the end of this XPath expression
   * @param step
   */
  public final void addStep(NodeTest step)
  {
    // Needed because the no-argument constructor leaves steps null; the lookup methods assume it
    // is non-null.
    if (steps == null)
      steps = new ArrayList();

    steps.add(step);
  }
  
  /**
   * Run a test to see if either a matching node is found, or the
   * subtree beginning at node, when applied with the same current index,
   * matches the filter.
   * <P>When looking for child nodes, it will always choose the first matching child. As soon
   * as a match is found, the match is returned.
   * @param node The node to search
   * @param curIndex The steps:current index to search
   * @param autoCreate True when <b>new</b> attributes and children should be created.
   * @param createValue The value given to a newly created node
   */
  public XmlNode findOrCreateNode(XmlElement node, int curIndex, boolean autoCreate, String createValue)
  {
    // Recursion stops at the last step, so this is reached only on a direct call with curIndex
    // equal to the step count, or when there are no steps.
    if (curIndex == steps.size())
    {
      // Note, if we are at the end of the path, node was matched in the
      // previous iteration.
      return null;
    }
    
    NodeTest curStep = (NodeTest)steps.get(curIndex);
    
    if (curStep instanceof ElementNameFilter)
    {
      ElementNameFilter elementStep = (ElementNameFilter)curStep;
      
      // Depth-first: the first matching child whose subtree yields a node wins; a match whose
      // subtree yields nothing is skipped.
      if (node.children != null)
      {
        for (int i = 0; i < node.children.size(); i++)
        {
          XmlElement childNode = (XmlElement)node.children.get(i);
        
          // The position passed is the child's index among all of node's children.
          if (elementStep.matches(childNode, i))
          {
            if (curIndex == steps.size() - 1)
            {
              return childNode;
            } else 
            {
              XmlNode testChild = findOrCreateNode(childNode, curIndex + 1, autoCreate, createValue);
              
              if (testChild != null)
              {
                return testChild;
              } 
            }
          }
        }
      }
  
      // With autoCreate the recursion above always yields a node, so this runs only when no child
      // matches. Missing deeper parts go under the first match, not a new sibling.
      if (autoCreate)
      {
        XmlElement newChild = new XmlElement(elementStep.name);
        
        node.addChild(newChild);
        
        // The element is already attached, so if the filter cannot be built it stays in the tree
        // with whatever was added before the error.
        if (elementStep.child != null)
          autoCreateNodes(newChild, elementStep.child);
        
        if (curIndex == steps.size() - 1)
        {
          // Note, if we are at the end of the path, node was not
          // matched in the previous iteration. The node was just created, so the
          // node's value is created too.
          newChild.value = createValue;
          
          return newChild;
        } else
        {
          XmlNode testChild = findOrCreateNode(newChild, curIndex + 1, autoCreate, createValue);
          
          if (testChild != null)
          {
            return testChild;
          }
        }
      }
      
    } else
    {
      // Any step other than an ElementNameFilter is taken as an ElementSelector; other NodeTest
      // types throw ClassCastException.
      ElementSelector attrStep = (ElementSelector)curStep;
      
      Attribute testAttr = node.getAttribute(attrStep.name);
      
      // An existing attribute is returned unchanged; createValue is used only for a new one.
      if ((testAttr == null) && autoCreate)
      {
        // Create a new attribute node, and return it as the found node
        Attribute newAttr =  new Attribute(attrStep.name, createValue);
        node.addAttribute(newAttr);
        return newAttr;
      } else
      {
        return testAttr;
      }
    }
    
    // Reached only without autoCreate, when no child leads to a match.
    return null;
  }
  
  /**
   * Automatically creates and adds nodes using the filter's tests to new <code>node</code>
   * @param node The node to add the new children to
   * @param filter The filter to match
   */
  private void autoCreateNodes(XmlElement node, NodeFilter filter)
  {
    try
    {
      if (filter instanceof AndFilter)
      {
        AndFilter andFilter = (AndFilter)filter;
        // Each part is applied in order, read through an unmodifiable view so this walk cannot
        // change the filter.
        for (Iterator i = Collections.unmodifiableCollection(andFilter.filters).iterator(); i.hasNext();)
        {
          autoCreateNodes(node, (NodeFilter)i.next());
        }
        
      } else if (filter instanceof AttributeFilter)
      {
        AttributeFilter attrFilter = (AttributeFilter)filter;
        
        String attrName = attrFilter.attrName;
        
        // Only op 1 can be built; any other op throws.
        switch (attrFilter.op)
        {
        
          case 1:
          {
            String attrValue = attrFilter.value.toString();
            Attribute nextAttr = new Attribute(attrName, attrValue);
            node.addAttribute(nextAttr);
            break;
          }
        
          default:
            throw new Exception("Can only create XPath elements with attributes that have constant values.");
        }
      } else if (filter instanceof ChildValueFilter)
      {
        ChildValueFilter childFilter = (ChildValueFilter)filter;
        String elemName = childFilter.name;
        
        switch (childFilter.op)
        {
          case 1:
          {
            String elemValue = childFilter.value.toString();
            XmlElement newElem = new XmlElement(elemName, elemValue);
            node.addChild(newElem);
            break;
          }
        
          default:
            throw new Exception("Can only create XPath elements with element that have constant values.");
        }
      } else
      {
        // If the filter contains other types of things than attributes and and's.
        throw new Exception("Cannot auto create XPaths with expressions other than 'attr=value' or 'attr1=value and attr2=value'.");
      }
    } catch (Throwable t)
    {
      // Lets the plain Exceptions above leave undeclared.
      throw rethrow(t);
    }
  }

  /**
   * Queries the supplied XML document node using this XPath expression, collecting the
   * resulting attributes/nodes. If there are no results of this query, returns <code>null</code>.
   * @param node
   * @param depth
   */
  public List selectNodes(XmlElement node, int depth)
  {
    // Returns null, never an empty list, when nothing matches, so callers must check for null.
    if (depth == steps.size())
    {
      // Note, if we are at the end of the path, node was matched in the
      // previous iteration.
      return null;
    }
    
    NodeTest curStep = (NodeTest)steps.get(depth);
    
    if (curStep instanceof ElementNameFilter)
    {
      ElementNameFilter elementStep = (ElementNameFilter)curStep;
      
      List result = null;
      
      if (node.children != null)
      {
        for (int i = 0; i < node.children.size(); i++)
        {
          XmlElement childNode = (XmlElement)node.children.get(i);
        
          if (elementStep.matches(childNode, i))
          {
            if (depth == steps.size() - 1)
            {
              if (result == null)
                result = new ArrayList();
              
              result.add(childNode);
            } else
            {
              List testChild = selectNodes(childNode, depth + 1);
              
              if (testChild != null)
              {
                if (result == null)
                {
                  // The first sublist is reused as the result and later ones are appended, keeping
                  // depth-first document order; each sublist is built fresh per call.
                  result = testChild;
                } else
                {
                  result.addAll(testChild);
                }
              } 
            }
          }
        }
      }
  
      return result;
    } else
    {
      ElementSelector attrStep = (ElementSelector)curStep;
      
      // An attribute step yields at most one node.
      Attribute testAttr = node.getAttribute(attrStep.name);
      
      if (testAttr == null)
      {
        return null;
      } else
      {
        List result = new ArrayList(1);
        result.add(testAttr);
        return result;
      }
    }
  }

  // Rethrows any exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }

  public static class ExInvalid extends Exception
  {
    public ExInvalid(String step, String problem)
    {
      super("Invalid XPath step '" + step + "': " + problem);
    }
  }
}
