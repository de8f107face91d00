package arc.gui.toolkit;

/**
 * Thrown when registering an action by type and that action
 * exists already.
 */
public class ActionFactory$ExExists extends Exception
{
	/**
	 * The rejected type name is quoted in the message, e.g. 'style'.
	 */
	public ActionFactory$ExExists(String type)
	{
		super("The action type '" + type + "' has already been registered.");
	}
}
