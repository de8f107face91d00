package arc.gui.toolkit;

import app.EventHandler;
import app.StyleActionFactory;
import app.ToActionFactory;
import app.XmlElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates actions.
 */
public abstract class ActionFactory
{
	/**
	 * Create an action based on an XML element, using the factory
	 * registered for its type.
	 * 
	 * @param	elem	The element representing the action
	 */
	public static EventHandler create(XmlElement elem) 
		throws ActionFactory.ExUnknownAction
	{
		String		typeName;
		ActionFactory	factory;
		
		// The element's type attribute selects the factory. A type with no registered factory
		// raises ExUnknownAction.
		typeName = elem.selectText("@type");

		if ((factory = (ActionFactory)registry.get(typeName)) == null) 
			throw new ActionFactory.ExUnknownAction(typeName);

		return factory.createAction(elem);
	}
	
	/**
	 * Create the action for the given element.
	 *
	 * @param	element	The element representing the action.
	 */
	public abstract EventHandler createAction(XmlElement element);
	
	/**
	 * Register an action factory.
	 */
	private static synchronized void register(String typeName, ActionFactory factory)
		throws ActionFactory.ExExists
	{
		// Each type name may be registered once. A second registration throws ExExists instead of
		// replacing the first.
		if (registry.containsKey(typeName))
			throw new ActionFactory.ExExists(typeName);
		
		registry.put(typeName, factory);
	}
	
	// -- the registry -----------------------------------------------------
	private static Map registry;

	static {registry = new HashMap();}

	/**
	 * This block must follow the registry initializer, because static blocks run in source order.
	 * A failure is only printed, and registration stops there, so later types stay unknown.
	 */
	static 
	{
		try
		{
			register("navigate", new ToActionFactory());
			register("style", new StyleActionFactory());
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Thrown when registering an action by type and that action
     * exists already.
     */
    public static class ExExists extends Exception
    {
    	/**
    	 * The rejected type name is quoted in the message, e.g. 'style'.
    	 */
    	public ExExists(String type)
    	{
    		super("The action type '" + type + "' has already been registered.");
    	}
    }

    /**
     * Thrown if an action with the given type ID is 
     * requested but has not been registered.
     */
    public static class ExUnknownAction extends Exception
    {
    	/**
    	 * A null type shows as 'null' in the message text.
    	 */
    	public ExUnknownAction(String type)
    	{
    		super("There is no action of type '" + type + "'");
    	}
    }
}
