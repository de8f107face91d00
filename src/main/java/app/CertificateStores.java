/*
 * Lazily builds one shared CertificateStore and TrustRepository over a common key store backend
 * chosen from the loaded settings, on the first call to either getter; later calls return the same
 * instances.
 */
package app;

import arc.network.secure.TrustRepository;

import java.io.File;

public final class CertificateStores {

	private static CertificateStore certificateStore;
	private static TrustRepository trustRepository;
	private static boolean initialized;

	public static synchronized CertificateStore getCertificateStore() {
		initialize();
		return certificateStore;
	}

	public static synchronized TrustRepository getTrustRepository() {
		initialize();
		return trustRepository;
	}

	/**
	 * Callers hold the class lock through the synchronized getters, so the build runs once;
	 * initialized is set last, so if loading or construction throws, the next call tries again.
	 */
	private static void initialize() {
		if (initialized) {
			return;
		}
		KeyStoreConfig config = new KeyStoreConfig(new ConfigLocator());
		new KeyStoreSupport();
		final KeyStoreSettings settings = config.load();
		String storeType = settings.getStoreType();
		if (storeType == null) {
			storeType = java.security.KeyStore.getDefaultType();
		}

		KeyStoreBackend backend;
		if ("KeychainStore".equals(storeType)) {
			backend = new KeychainStoreBackend(storeType);
		} else {
			final File file = settings.getFile();
			final KeyStoreProvider provider = settings.getProvider();
			backend = new FileKeyStoreBackend(storeType, file, provider);
		}

		certificateStore = new CertificateStore(backend);
		trustRepository = new TrustRepository(backend);

		initialized = true;
	}

}
