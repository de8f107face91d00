package app;

/**
 * Equal when index and name both match. o must be a QualifiedKey or the cast throws.
 */
public final class QualifiedKey
{
   private String name;
   int        index;

   public QualifiedKey(String name, int index)
   {
      this.name = null;
      this.index = -1;
   }

   public final boolean equals(Object o)
   {
      QualifiedKey g = (QualifiedKey)o;

      if (index != g.index)
         return false;

      boolean bvalue = LoggingConsumer.equalsNullSafe(name, g.name);
      return bvalue;
   }
}
