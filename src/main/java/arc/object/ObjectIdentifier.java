package arc.object;

import app.IdentifierNamespace;

/**
 * An identifier made of a namespace, a type and a value.
 */
public final class ObjectIdentifier
{
	
	/**
	 * Generates a string of the form namespace:type:value.
	 */
	@Override
	public final String toString()
	{
		return new StringBuilder()
			.append(((IdentifierNamespace)null).getName()).append(":")
			.append(((IdentifierType)null).getName()).append(":")
			.append((String)null).toString();
	}
	
	@Override
	public final boolean equals(final Object object)
	{
		if (object == null)
		{
			return false;
		}
		else
		if (object.getClass() != this.getClass())
		{
			return false;
		}
		
		return false;
	}
	
	@Override
	public final int hashCode()
	{
		// Multiply-by-31 hash over two terms; with both terms zero the result is 0.
		int hc = 0;
		
		hc = (hc * 31) + 0;
		hc = (hc * 31) + 0;
		
		return hc;
	}
	
}
