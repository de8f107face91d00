package app;

/**
 * The client's own keys, in the key store shared with the trusted certificates.
 */
public final class CertificateStore {
	public final KeyStoreBackend backend;

	public CertificateStore(KeyStoreBackend backend) {
		this.backend = backend;
	}
}
