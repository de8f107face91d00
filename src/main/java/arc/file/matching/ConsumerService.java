package arc.file.matching;

import app.XmlElement;
import arc.xml.XmlDoc;

import java.util.List;

/**
 * The "consumer { service ... }" block of a construct: the service that takes the file instead
 * of asset.create, its argument text, and the arguments added from the import.
 */
public final class ConsumerService
{
    public String name;
    public String arguments;
    public List<Addition> additions;

    public ConsumerService(String name, String arguments, List additions)
    {
        this.name = name;
        this.arguments = arguments;
        this.additions = additions;
    }

    /**
     * One "add LABEL [xml|value|element] at PATH [as NAME]".
     */
    public static class Addition
    {
        public String label;
        public String at;
        public String as;
        public As mode;

        public Addition(String label, String at, String as, As mode)
        {
            this.label = label;
            this.at = at;
            this.as = as;
            this.mode = mode;
        }

        /**
         * Adds the value under the path "at" of args, named "as", else element: VALUE as text,
         * XML parsed (inside an element of that name), ELEMENT as the element itself (renamed).
         * Nothing is added for a null value.
         */
        public void apply(XmlElement args, String element, Object value) throws Exception
        {
            if (value == null)
                return;
            XmlElement parent = args.resolvePath(at, true);
            String n = as != null ? as : element;
            XmlElement child;
            if (mode == As.ELEMENT && value instanceof XmlElement)
            {
                child = ((XmlElement) value).deepCopy();
                if (n != null)
                    child.name = n;
            }
            else if (mode == As.XML)
            {
                child = new XmlDoc().parseString(value.toString());
                if (n != null)
                {
                    XmlElement parsed = child;
                    child = new XmlElement(n);
                    child.addChild(parsed);
                }
            }
            else
                child = new XmlElement(n, value.toString());
            parent.addChild(child);
        }

        public enum As { VALUE, XML, ELEMENT }
    }
}
