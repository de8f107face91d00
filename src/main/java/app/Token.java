/*
 * Holds a token's text and start position, linked to the following token.
 */
package app;

public final class Token {
	public final String toString() {
		return image;
	}

	public int kind;

	public int beginLine;

	public int beginColumn;

	public String image;

	public Token next;
}
