package arc.file.matching.metadata;

/**
 * No stylesheet of the given name could be loaded.
 */
public class ExTransformerNotFound extends Exception
{
    public ExTransformerNotFound(String stylesheetName)
    {
        super("Transformer not found: " + stylesheetName);
    }
}
