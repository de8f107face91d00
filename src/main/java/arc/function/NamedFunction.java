/*
 * Abstract base for functions whose text form is the getName() result plus empty parentheses, e.g.
 * "sum()".
 */
package arc.function;

import app.Function;
import app.FunctionDescriptor;

/**
 * A function identified by name.
 */
public abstract class NamedFunction implements Function, FunctionDescriptor
{
	@Override
	public String toString()
	{
		return new StringBuilder()
				.append(getName())
				.append("()")
				.toString();
	}
}
