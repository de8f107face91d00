package app;

/**
 * A construct that looks at a file system entry itself.
 */
public abstract class FileConstruct extends Construct
{
    public FileConstruct(String label)
    {
        super(label);
    }
}
