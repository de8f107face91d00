package app;

import arc.gui.toolkit.ActionFactory;
import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Manages base attributes for any component read from XML.
 * 
 * <pre>
 * Attributes
 * ==========
 * 
 * title, style, active-style - string
 * row, column, width, height - integer, -1 when missing
 * margin-all, margin-top, margin-left, margin-right, margin-bottom - integer
 * anchor    - string - center, north, northeast, northwest, south, southeast, southwest, east or west.
 * layout    - string - "any" (default), "horizontal" or "vertical".
 * tip       - string
 * resize    - Boolean - default true.
 * </pre>
 */
public abstract class GuiComponent {

	/**
	 * Common constructor.
	 */
	public GuiComponent(final XmlElement element)
			throws ExUnknownAction, ExUnknownComponent {
		// Field initializers run before the subclass constructor body; overridden methods called
		// here see subclass fields unset.
		int priority;

		// A null element leaves defaults, consumes no ID and parses no children; MetaComponent
		// relies on this.
		if (element == null)
			return;

		/** Consume a unique component ID. */
		nextId();

		/** Title of the component. */
		element.selectText("@title");

		/** Style of the component. */
		element.selectText("@style");

		/**
		 * Style of the component in the active state.
		 */
		element.selectText("@active-style");

		this.children = null;

		/** Optional grid coordinates */
		element.selectInt("@row", -1);
		element.selectInt("@column", -1);
		// -1 when @width is missing.
		width = element.selectInt("@width", -1);
		element.selectInt("@height", -1);
		new Margins(element);

		/**
		 * Parse anchor. A missing or unknown anchor falls back to the priority.
		 */
		{
			String anchor;

			anchor = element.selectText("@anchor");

			// Names match ignoring case; null or any other value falls back to getPriority(),
			// which subclasses override.
			if ((anchor == null)
					|| !(anchor.equalsIgnoreCase("center")
					|| anchor.equalsIgnoreCase("northeast")
					|| anchor.equalsIgnoreCase("northwest")
					|| anchor.equalsIgnoreCase("north")
					|| anchor.equalsIgnoreCase("southeast")
					|| anchor.equalsIgnoreCase("southwest")
					|| anchor.equalsIgnoreCase("south")
					|| anchor.equalsIgnoreCase("east")
					|| anchor.equalsIgnoreCase("west"))) {
				priority = getPriority();
			}
		}

		/** (Informative) The tip text */
		final String tip = element.selectText("@tip");
		final boolean resize = element.selectBoolean("@resize", true);

		/**
		 * Parse the layout of the children.
		 */
		String layoutString;

		// An unrecognized value leaves layout at its field default 0, LAYOUT_ANY.
		if ((layoutString = element.selectText("@layout")) == null) {
			this.layout = LAYOUT_ANY;
		} else if (layoutString.equalsIgnoreCase("any")) {
			this.layout = LAYOUT_ANY;
		} else if (layoutString.equalsIgnoreCase("horizontal")) {
			this.layout = LAYOUT_HORIZONTAL;
		} else if (layoutString.equalsIgnoreCase("vertical")) {
			this.layout = LAYOUT_VERTICAL;
		}
		// Overridable and called from this constructor, so overrides must not rely on subclass
		// state.
		parseChildren(element);
	}

	/**
	 * Force client to implement constructor from XML arguments.
	 * 
	 * @param element
	 *            XML definition
	 * @return the new component
	 */
	public abstract GuiComponent createElement(XmlElement element)
			throws ExUnknownAction, ExUnknownComponent;

	/**
	 * Return the type that goes into the GuiComponent argument.
	 */
	public abstract String getTypeName();

	/**
	 * Informational. Default priority is 9.
	 */
	public int getPriority() {
		return 9;
	}

	/**
	 * Add an action handler.
	 */
	private void addAction(final EventHandler action) {
		// Created on first use, so null means no actions.
		if (actions == null) {
			actions = new Vector();
		}

		actions.add(action);
	}

	/**
	 * Increment ID counter.
	 * 
	 * @return the next ID
	 */
	private static synchronized int nextId() {
		// Synchronized so concurrent constructions never share an ID; the counter is shared by all
		// subclasses.
		return (idCounter++);
	}

	/**
	 * Process all subelements: actions become event handlers, everything else
	 * becomes a child component.
	 */
	protected void parseChildren(final XmlElement element) throws ExUnknownAction,
			ExUnknownComponent {
		GuiComponent component;

		Collection list;

		// Both collections are reset, so a repeated parse replaces earlier results instead of
		// appending.
		this.children = null;
		actions = null;

		/** scan children for dependencies or components */
		list = element.children;

		if ((list == null) || (list.size() == 0)) {
			return;
		}

		Iterator children;

		children = list.iterator();

		while (children.hasNext()) {
			final XmlElement child = (XmlElement) children.next();

			// Only elements named "action", in any case, become handlers; every other child goes
			// to ComponentFactory, in document order.
			if (child.name.equalsIgnoreCase("action")) {
				addAction(ActionFactory.create(child));
			} else {
				component = ComponentFactory.create(child);

				if (this.children == null) {
					this.children = new java.util.Vector();
				}

				// The column or row comes from the count of component children already added, so
				// actions don't shift positions: the third component gets 2.
				switch (layout) {
				case LAYOUT_HORIZONTAL: {
					int column;

					column = this.children.size();
					break;
				}

				case LAYOUT_VERTICAL: {
					int row;

					row = this.children.size();
					break;
				}

				default:
					break;
				}
				this.children.add(component);
			}
		}
	}

	/**
	 * Do not parse child components, just parse actions. Otherwise assume the
	 * default procedure.
	 */
	protected final void parseActions(final XmlElement element)
			throws ExUnknownAction {
		// Only elements selected by "action" become handlers; other children are ignored and
		// children stays unchanged.
		this.actions = null;

		/** scan children for actions */
		final Collection list = element.selectNodes("action");

		if (list != null) {
			final Iterator children = list.iterator();

			while (children.hasNext()) {
				addAction(ActionFactory.create((XmlElement) children.next()));
			}
		}
	}

	/**
	 * Layout codes; 0 is also the default of an unset field.
	 */
	private static final int LAYOUT_ANY = 0;

	private static final int LAYOUT_HORIZONTAL = 1;

	private static final int LAYOUT_VERTICAL = 2;

	/** Child components, created on first use. */
	private Collection children;

	/**
	 * Event handlers of this component.
	 */
	private Collection actions;

	/**
	 * Layout applied to the children: any, horizontal or vertical.
	 */
	private int layout;

	/**
	 * Width from the XML, or -1.
	 */
	int width;

	/**
	 * Source of unique component IDs.
	 */
	private static int idCounter = 0;
}
