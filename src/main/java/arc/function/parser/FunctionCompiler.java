package arc.function.parser;

import java.util.Stack;

/**
 * Compiles functions.
 */
public final class FunctionCompiler
{
	// tables built at class load; none of them is kept
	static
	{
		new Stack();

		// Both arrays have 13 entries, and both go out of scope when this block ends.
		int[] settokenKinds = {
			0,
			0,
			1048576000,
			1572864,
			6291456,
			-1055819776,
			-1056868352,
			-1073711104,
			-1055819776,
			0,
			262144,
			24576,
			6144
		};
		int[] settokenModes = {
			12,
			3,
			0,
			0,
			0,
			32,
			32,
			32,
			32,
			16,
			0,
			0,
			0
		};
	}
}
