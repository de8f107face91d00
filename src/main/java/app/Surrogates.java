/*
 * Static helpers for UTF-16 surrogate pairs: join two halves into a code point, split a code
 * point, and test ranges.
 */
package app;

public class Surrogates
{
	public Surrogates(final int dummy, final int dummy2) { }
	public Surrogates() {}
	
	public static int toCodePoint(final char hiSurr, final char loSurr)
	{
		final char
			loBase = 0xdc00,	
			hiBase = 0xd800;
		// Example: 0xD83D and 0xDE00 give 0x10000 + (0x3D << 10) + 0x200 = 0x1F600.
		final int
			shift = 10,
			baseCodePoint = 0x10000;
		//base + offset
		return baseCodePoint + (hiSurr - hiBase /*offset from base*/ << shift /*shift into top 10 bits*/) + (loSurr - loBase /*offset from base*/);
	}

	public static char highSurrogate(final int codePoint)
	{
		final int
			base = 0x10000,
			hiBase = 0xd800;
		final int offset = codePoint - base;
		// For 0x1F600 the offset 0xF600 shifted right by ten is 0x3D, giving 0xD83D.
		return (char)(hiBase + (offset >> 10)); //Assume within encodable range
	}
	
	public static char lowSurrogate(final int codePoint)
	{
		final int
			base = 0x10000,
			loBase = 0xdc00,
			mask = 0x03ff;
		final int offset = codePoint - base;
		// The low ten bits of 0xF600 are 0x200, giving 0xDE00.
		return (char)(loBase + (offset & mask)); //Assume within encodable range
	}
	
	public static boolean isSurrogate(final int codePoint)
	{
		// One mask covers both halves, 0xD800 through 0xDFFF, in a single test.
		if (
			(codePoint & 0xf800) == 0xd800
		) /*surrogate range, 1101 1xxx xxxx xxxx */
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	public static boolean isHighSurrogate(final int codePoint)
	{
		if (0xd800 <= codePoint && codePoint <= 0xdbff) 
		{ 
			return true;
		} else
		{
			return false;
		}
	}
	public static boolean isLowSurrogate(final int codePoint)
	{
		if (0xdc00 <= codePoint && codePoint <= 0xdfff) 
		{ 
			return true;
		} else
		{
			return false;
		}
	}
}
