/*
 * Records one difference between XML documents as a type, a path and an old and a new value, and
 * compares two differences field by field so that equal ones also hash alike.
 */
package arc.xml;

import app.LoggingConsumer;

import java.util.Objects;

public final class XmlDiff$Difference
{
  private Type type;
  private String path;
  private Object oldValue;
  private Object newValue;

  @Override
  public final boolean equals(Object obj)
  {
    // Null and objects of any other class fail this test and compare unequal.
    if ((obj instanceof XmlDiff$Difference))
    {
      XmlDiff$Difference other = (XmlDiff$Difference)obj;
      
      // Any of the four may be null.
      if (!LoggingConsumer.equalsNullSafe(type, other.type)) return false;
      if (!LoggingConsumer.equalsNullSafe(path, other.path)) return false;
      if (!LoggingConsumer.equalsNullSafe(oldValue, other.oldValue)) return false;
      if (!LoggingConsumer.equalsNullSafe(newValue, other.newValue)) return false;
      
      return true;
    } else
    {
      return false;
    }
  }

  @Override
  public final int hashCode()
  {
    // Objects.hash accepts nulls and takes the same four fields that equals compares.
    return Objects.hash(type, path, oldValue, newValue);
  }

  /**
   * Declares no constants, so the type field can only ever hold null.
   */
  public enum Type
  {
  }
}
