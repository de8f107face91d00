package arc.gui.toolkit;

/**
 * Thrown if an action with the given type ID is 
 * requested but has not been registered.
 */
public class ActionFactory$ExUnknownAction extends Exception
{
	/**
	 * A null type shows as 'null' in the message text.
	 */
	public ActionFactory$ExUnknownAction(String type)
	{
		super("There is no action of type '" + type + "'");
	}
}
