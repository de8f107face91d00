/*
 * Loads a key store from a file when it exists, otherwise starts an empty one, and writes it back
 * on save. The provider's password is used for both. Any failure is rethrown as a RuntimeException
 * naming the file.
 */
package app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A key store kept in a file; the file is read if it exists and written on save.
 */
public final class FileKeyStoreBackend extends KeyStoreBackend {
	private final File file;

	public FileKeyStoreBackend(String type, File file, KeyStoreProvider provider) {
		super(type, provider.getPassword());
		this.file = file;
		try {
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					store.load(in, password());
				}
			} else {
				// A KeyStore must be loaded before use, and null input creates an empty store.
				store.load(null, null);
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot read the key store " + file + ": " + e.getMessage(), e);
		}
	}

	@Override
	public void save() {
		try {
			// Absolute first, so a bare relative name still has a parent folder to create.
			file.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				store.store(out, password());
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot save the key store " + file + ": " + e.getMessage(), e);
		}
	}
}
