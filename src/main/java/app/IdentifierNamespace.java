package app;

/**
 * The namespace part of an object identifier.
 */
public interface IdentifierNamespace
{
	public String getName();
}
