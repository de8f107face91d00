package app;

/**
 * A key store password given as characters.
 */
public final class CharPassword implements KeyStoreProvider {
	private final char[] password;

	public CharPassword(char[] password) {
		this.password = password;
	}

	public char[] getPassword() {
		return password;
	}
}
