/*
 * Checks certificates by delegating to the platform's default X.509 trust manager, built anew from
 * the backend's key store on every call. Entries added to or removed from that store therefore
 * count at the next check, without replacing this manager.
 */
package app;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

/**
 * Checks certificates against the key store's trusted entries as they are at the time of the check,
 * so that trusts added later count.
 */
public final class KeyStoreTrustManager implements X509TrustManager {
	private final KeyStoreBackend backend;

	public KeyStoreTrustManager(KeyStoreBackend backend) {
		this.backend = backend;
	}

	@SneakyThrows
	private X509TrustManager current() {
		// A new factory is created and initialised for each check. If it yields no
		// X509TrustManager, an IllegalStateException is thrown instead of a CertificateException.
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(backend.keyStore());
		for (TrustManager m : factory.getTrustManagers()) {
			if (m instanceof X509TrustManager) {
				return (X509TrustManager) m;
			}
		}
		throw new IllegalStateException("No X.509 trust manager");
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		current().checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		current().checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return current().getAcceptedIssuers();
	}
}
