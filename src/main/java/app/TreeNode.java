package app;

/** Storage tree object for storing result node into a
  * tree structure. */
public final class TreeNode {

    /** Starting offset into object in chars */
    public int start;

    /** End of the result object. */
    public int end;

    /** Value (token). */
    public Token value;

    /**
     * Parent node. Nothing in this class sets it, so it stays null until a caller assigns one.
     */
    public TreeNode parent;
}
