package arc.xml;

import app.LoggingConsumer;

public final class XmlDiff$Difference
{
  private Type type;
  private String path;
  private Object oldValue;
  private Object newValue;

  @Override
  public final boolean equals(Object obj)
  {
    // instanceof also rejects null, so equals(null) returns false.
    if ((obj instanceof XmlDiff$Difference))
    {
      XmlDiff$Difference other = (XmlDiff$Difference)obj;
      
      // type and path must be non-null or this throws; the old and new values may be null.
      if (!type.equals(other.type)) return false;
      if (!path.equals(other.path)) return false;
      if (!LoggingConsumer.equalsNullSafe(oldValue, other.oldValue)) return false;
      if (!LoggingConsumer.equalsNullSafe(newValue, other.newValue)) return false;
      
      return true;
    } else
    {
      return false;
    }
  }

  public enum Type
  {
  }
}
