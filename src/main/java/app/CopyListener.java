package app;

/**
 * Listener of a stream copy (StreamCopier passes none).
 */
public interface CopyListener {
}
