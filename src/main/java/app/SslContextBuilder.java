/*
 * Turns the client's key store and one trust manager into a TLS SSLContext; each build call
 * creates a fresh context from the store and repository as they are at that moment.
 */
package app;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;

/**
 * Builds the TLS context from the client's key store and the trusted certificates.
 */
public final class SslContextBuilder {
	private final CertificateStore store;
	private final CertificateRepository trust;

	public SslContextBuilder(CertificateStore store, CertificateRepository trust) {
		this.store = store;
		this.trust = trust;
	}

	/**
	 * Checked exceptions from getInstance and init pass out of build undeclared.
	 */
	@SneakyThrows
	public SSLContext build() {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store.backend.keyStore(), store.backend.password());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), new TrustManager[] { trust.getTrustManager() }, null);
		return context;
	}
}
