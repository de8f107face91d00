package app;

/**
 * Declares no members; types only implement it.
 */
public interface Marker {
}
