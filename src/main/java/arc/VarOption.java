/*
 * Name and value of one varsub option; the value stays null for a bare -name.
 */
package arc;

public final class VarOption
{
	public String name;
	public String value;
	public VarOption(String n, String v)
	{
		name = n;
		value = v;
	}
}
