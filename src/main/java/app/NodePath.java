package app;

/**
 * The path of a record node.
 */
public interface NodePath {
    public String asString();
}
