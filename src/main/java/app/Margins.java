package app;

/**
 * Margins read from the <code>@margin-all</code>, <code>@margin-top</code>,
 * <code>@margin-left</code>, <code>@margin-right</code> and
 * <code>@margin-bottom</code> attributes. The specific ones default to
 * <code>@margin-all</code>, which defaults to 0.
 */
public class Margins {

	/**
	 * Constructor that is called internally to initialize margins from an
	 * XML element.
	 */
	public Margins(final XmlElement element) {
		this.marginTop = this.marginLeft = this.marginRight = this.marginBottom = element
				.selectInt("@margin-all", 0);
		this.marginTop = element.selectInt("@margin-top", this.marginTop);
		this.marginLeft = element.selectInt("@margin-left", this.marginLeft);
		this.marginRight = element.selectInt("@margin-right", this.marginRight);
		this.marginBottom = element
				.selectInt("@margin-bottom", this.marginBottom);
	}

	public Margins() {
	}

	/**
	 * Reference for margins.
	 */
	private int marginTop, marginLeft, marginRight, marginBottom;

	/**
	 * Returns the index of the first character at or after <code>index</code>
	 * that may not appear unescaped in XML character data, or -1 if there is
	 * none.
	 */
	public static int indexOfInvalidXmlChar(final String value, final int index) {
		final int length = value.length();
		char current;

		for (int c = index; c < length; ++c) 
		{
			current = value.charAt(c);

			if (current <= '\b') {
				return (c);
			}

			switch (current) 
			{
			case '"':
			case '&':
			case '<':
			case '>':
			case '\u000b':
			case '\f':
				return (c);

			default:

				if (((current >= '\u000e') && (current <= '\u001f'))
						|| (!Character.isDefined(current))
						|| ((current >= '\ud800') && (current <= '\udfff'))) {
					return (c);
				}
			}
		}
		return (-1);
	}
}
