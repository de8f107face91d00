package app;

/**
 * A path split at its last separator.
 */
public final class PathParts
{
    public String parent;
    public String name;
}
