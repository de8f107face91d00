package app;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;

/** A cache for XSLT transformer objects.  The loader is set with
  * setLoader(); getTransformer() then returns the transformer for a
  * stylesheet name, asking the loader to create it on first use and
  * caching the result. */
public final class TransformerRegistry {

    /** cache of transformer objects used to speed up requests for a transformer
      * on a given stylesheet. */
    private static Map cache = null;

    /** loader object used to create transformers that are not cached yet. */
    private static TransformerLoader loader = null;

    /** Method to initialize the registry with a loader; also resets the cache. */
    public static void setLoader(TransformerLoader in) {
        // The cache is created only here, so getTransformer() throws NullPointerException until
        // setLoader() has been called. Setting a new loader drops every cached transformer.
        cache = new HashMap();
        loader = in;
    }

    /** Entry point to get a transformer. */
    public static Transformer
    getTransformer(String stylesheet)
    throws UnsupportedEncodingException, // load
    TransformerConfigurationException    // create
    {
        // see if the transformer is cached
        Transformer value = (Transformer)cache.get(stylesheet);
        if (value == null) {
            if (loader != null) {
                value = loader.createTransformer(stylesheet);
                // A null result is not cached, so a missing stylesheet is looked up again on every
                // call.
                if (value != null) {
                    cache.put(stylesheet, value);
                }
            }
        }
        // The same Transformer goes to every caller of a name. A javax.xml.transform.Transformer
        // is not meant for concurrent use.
        return value;
    }
}
