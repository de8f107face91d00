package arc.object;

public final class IdentifierType
	implements Comparable
{
	/**
	 * Gets the commonly used name for this identifier.
	 * 
	 * @return Name for identifier.
	 */
	public final String getName()
	{
		return null;
	}
	
	/**
	 * Compares identifier types using string comparison of their names.
	 */
	public final int compareTo(final Object object)
	{
		// Any argument that is not an IdentifierType throws ClassCastException.
		final IdentifierType type = (IdentifierType)object;
		// Order is the natural String order of the two names.
		return this.getName().compareTo(type.getName());
	}
	
}
