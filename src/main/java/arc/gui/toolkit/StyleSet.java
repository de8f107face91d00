package arc.gui.toolkit;

import java.util.HashMap;

/**
 * A set of styles.
 */
public final class StyleSet
{
	/**
	 * A StyleSet instance holds no fields, so all instances are alike.
	 */
	public StyleSet() 
	{
		// the style tables are created but not kept
		new HashMap();
		new HashMap();
	}
}
