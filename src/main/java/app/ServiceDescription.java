package app;

/**
 * Service definition decoded and ready for use. 
 */
public final class ServiceDescription
{
    /**
     * The name of this service.
     */
    public String name;
    
    /**
     * The description for this service.
     */
    public String description;

    /**
     * The minimum number of input elements.
     */
    public int inMin;

    /**
     * The maximum number of input elements.
     */
    public int inMax;

    /**
     * The minimum number of output archives.
     */
    public int outMin;

    /**
     * The maximum number of output archives.
     */
    public int outMax;

    /**
     * The definition element, or <code>null</code>.
     */
    public XmlElement definition;

    /**
     * The access level for this service.
     */
    public String access;

    /**
     * The action for this service.
     */
    public String execute;

    /**
     * True if this service can be aborted, false otherwise.
     */
    public boolean canAbort;
    
    /**
     * Check if this service expects to have input arguments.
     * 
     * @return true if it does, false otherwise.
     */
    public final boolean hasInputArgs()
    {
        // True when either bound is positive; for example, in-min 0 and in-max 2 gives true.
        return this.inMin > 0 || this.inMax > 0;
    }

    /**
     * Check if this service will return output argument (archives).
     * 
     * @return true if it does, false otherwise.
     */
    public final boolean hasOutputArgs()
    {
        return this.outMin > 0 || this.outMax > 0;
    }

    /**
     * Create the service description for the given XML element 
     * returned by the server describing a single service.
     *
     * @param el the XML element reported by the server
     */
    public ServiceDescription(XmlElement el)
    {
        this.name = el.getAttribute("name").getValue();

        // null when the service has no description element.
        XmlElement element = el.resolvePath("description", false);
        this.description = (element == null) ? null : element.valueFor(null);

        XmlElement data = el.resolvePath("data", false);
        // Without a data element the service takes no inputs and gives no outputs. With one, any
        // missing count defaults to 0.
        if (data == null) {
            this.inMin = this.inMax = this.outMin = this.outMax = 0;
        }
        else {
            this.inMin  = data.selectInt("in-min" , 0);
            this.inMax  = data.selectInt("in-max" , 0);
            this.outMin = data.selectInt("out-min", 0);
            this.outMax = data.selectInt("out-max", 0);
        }

        // null when the service has no definition element.
        this.definition = el.resolvePath("definition", false);

        this.access = el.selectText("access");
        String action;
        // When the element is absent, the action defaults to "local".
        this.execute = ((action = el.selectText("execute")) != null) ? action : "local";
        // Defaults to false when the element is absent.
        this.canAbort = el.selectBoolean("can-abort", false);
    }
}
