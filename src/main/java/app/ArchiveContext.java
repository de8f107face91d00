package app;

/**
 * Context handed to ArchiveFormat.openArchive; no format reads anything from it.
 */
public final class ArchiveContext {
}
