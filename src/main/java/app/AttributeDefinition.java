package app;

/**
 * Attribute node of the definition tree. An attribute occurs at most once.
 */
public final class AttributeDefinition
   extends NodeDefinition
{
   public AttributeDefinition(
      String    name,
      ValueType valueType,
      String    description,
      int       minOccurs)
   {
      super(name, valueType, description, minOccurs, 1);
   }

   public final String getPath()
   {
      return parent.getPath() + "/@" + name;
   }
}
