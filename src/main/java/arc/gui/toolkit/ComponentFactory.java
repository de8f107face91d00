package arc.gui.toolkit;

import app.ButtonComponent;
import app.GuiComponent;
import app.FieldComponent;
import app.ImageComponent;
import app.LineComponent;
import app.MetaComponent;
import app.PanelElement;
import app.ShimElement;
import app.TextElement;
import app.WindowElement;
import app.XmlElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates GUI components.
 */
public final class ComponentFactory
{
	/**
	 * Create a component based on a component definition element, using
	 * the component registered for the element's name.
	 * 
	 * @param	elem	The component definition element.
	 */
	public static GuiComponent create(XmlElement elem) 
		throws ActionFactory.ExUnknownAction,  ComponentFactory.ExUnknownComponent 
	{
		GuiComponent		component;
		
		// The lookup uses the element's name. The registered instance then builds the real element
		// from the definition.
		if ((component = (GuiComponent)registry.get(elem.name)) == null)
			throw new ComponentFactory.ExUnknownComponent(elem.name);
		
		return component.createElement(elem);
	}
	
	/**
	 * Register a component.
	 */
	private static synchronized void register(GuiComponent component)
		throws ComponentFactory.ExExists
	{
		// The key is getTypeName(), so two components reporting the same name throw ExExists.
		if (registry.containsKey(component.getTypeName()))
			throw new ComponentFactory.ExExists(component.getTypeName());
		
		registry.put(component.getTypeName(), component);
	}
	
	// -- the registry -----------------------------------------------------
	private static Map registry;

	static {registry = new HashMap();}

	/**
	 * This runs after the registry map exists, because static initializers run in source order.
	 * The first failing registration is only printed and stops the rest, so later components
	 * become unknown.
	 */
	static 
	{
		try
		{
			register(new WindowElement(null));
			register(new MetaComponent(null));
			register(new PanelElement(null));
			register(new ShimElement(null));
			register(new LineComponent(null));
			register(new TextElement(null));
			register(new ImageComponent(null));
			register(new ButtonComponent(null));
			register(new FieldComponent(null));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Thrown when registering a component by type and that component
     * exists already.
     */
    public static class ExExists extends Exception
    {
    	/**
    	 * The duplicated type name is quoted in the message, e.g. 'panel'.
    	 */
    	public ExExists(String type)
    	{
    		super("The GUI component type '" + type + "' has already been registered.");
    	}
    }

    /**
     * Thrown if a GUI component with the given type ID is 
     * requested but has not been registered.
     */
    public static class ExUnknownComponent extends Exception
    {
    	/**
    	 * A null type name shows as 'null' in the message.
    	 */
    	public ExUnknownComponent(String type)
    	{
    		super("There is no GUI component of type '" + type + "'");
    	}
    }
}
