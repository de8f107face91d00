package app;

import java.io.File;

/**
 * Where the key store is kept: its type (null for the default), its file and its password.
 */
public final class KeyStoreSettings {
	private final String storeType;
	private final File file;
	private final KeyStoreProvider provider;

	public KeyStoreSettings(File file, KeyStoreProvider provider) {
		this(null, file, provider);
	}

	public KeyStoreSettings(String storeType, File file, KeyStoreProvider provider) {
		this.storeType = storeType;
		this.file = file;
		this.provider = provider;
	}

	public String getStoreType() {
		return storeType;
	}

	public File getFile() {
		return file;
	}

	public KeyStoreProvider getProvider() {
		return provider;
	}
}
