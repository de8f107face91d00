/*
 * Wraps another certificate repository. Listing, adding and updating entries all go to the inner
 * one, while getTrustManager returns a manager whose checks never throw, so no certificate chain
 * is rejected.
 */
package app;

import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.X509TrustManager;

/**
 * A repository whose trust manager accepts every server; the entries are the inner repository's.
 */
public final class TrustAllRepository implements CertificateRepository {
	private final CertificateRepository inner;

	public TrustAllRepository(CertificateRepository inner) {
		this.inner = inner;
	}

	public Collection listEntries() {
		return inner.listEntries();
	}

	public Collection addCertificates(X509Certificate[] certificates, boolean verify) {
		return inner.addCertificates(certificates, verify);
	}

	public Collection updateCertificates(X509Certificate[] certificates, boolean verify) {
		return inner.updateCertificates(certificates, verify);
	}

	public X509TrustManager getTrustManager() {
		// Each call returns a new manager with no state; both check methods return without looking
		// at the chain or the auth type, and getAcceptedIssuers lists none.
		return new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
	}
}
