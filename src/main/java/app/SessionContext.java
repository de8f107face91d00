package app;

/**
 * The connection of the namespace commands and their current namespace: cd changes it, ls lists
 * it and mkns creates names relative to it.
 */
public final class SessionContext {

    public final ServerConnection connection;

    public String namespace = "/";

    public SessionContext(ServerConnection connection) {
        this.connection = connection;
    }

    /**
     * A relative path is taken from the current namespace; "." and ".." are resolved, as mkns
     * resolves its name.
     */
    public void changeDirectory(String path) {
        namespace = PathUtils.normalizePath(path.startsWith("/") ? path : namespace + "/" + path, "/", ".", "..");
    }
}
