package arc.gui.toolkit;

/**
 * Thrown when registering a component by type and that component
 * exists already.
 */
public class ComponentFactory$ExExists extends Exception
{
	/**
	 * The duplicated type name is quoted in the message, e.g. 'panel'.
	 */
	public ComponentFactory$ExExists(String type)
	{
		super("The GUI component type '" + type + "' has already been registered.");
	}
}
