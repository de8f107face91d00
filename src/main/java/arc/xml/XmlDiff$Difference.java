package arc.xml;

import arc.file.matching.ConsumerService$Addition;

public final class XmlDiff$Difference
{
  private XmlDiff$Difference$Type type;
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
      if (!ConsumerService$Addition.equalsNullSafe(oldValue, other.oldValue)) return false;
      if (!ConsumerService$Addition.equalsNullSafe(newValue, other.newValue)) return false;
      
      return true;
    } else
    {
      return false;
    }
  }
 
}
