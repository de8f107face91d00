package app;

import lombok.SneakyThrows;

/**
 * The system's keychain key store; it keeps its own entries.
 */
public final class KeychainStoreBackend extends KeyStoreBackend {

	@SneakyThrows
	public KeychainStoreBackend(String type) {
		super(type, null);
		store.load(null, null);
	}

	@Override
	public void save() {
		try {
			store.store(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
