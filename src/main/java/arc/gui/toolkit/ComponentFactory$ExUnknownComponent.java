package arc.gui.toolkit;

/**
 * Thrown if a GUI component with the given type ID is 
 * requested but has not been registered.
 */
public class ComponentFactory$ExUnknownComponent extends Exception
{
	/**
	 * A null type name shows as 'null' in the message.
	 */
	public ComponentFactory$ExUnknownComponent(String type)
	{
		super("There is no GUI component of type '" + type + "'");
	}
}
