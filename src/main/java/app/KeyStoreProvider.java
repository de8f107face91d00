package app;

/**
 * Supplies the password of a key store.
 */
public interface KeyStoreProvider {
	char[] getPassword();
}
