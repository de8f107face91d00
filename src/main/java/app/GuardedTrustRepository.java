/*
 * Wraps another repository. Listing, adding and updating certificates pass straight through, while
 * the returned trust manager runs each client and server check while holding the TrustState lock.
 * Checks from different threads therefore run one at a time.
 */
package app;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.X509TrustManager;

/**
 * A repository whose trust checks run under the connection's trust lock.
 */
public final class GuardedTrustRepository implements CertificateRepository {
	private final CertificateRepository inner;
	private final TrustState lock;

	public GuardedTrustRepository(CertificateRepository inner, TrustState lock) {
		this.inner = inner;
		this.lock = lock;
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
		// Fetched once, so the wrapper keeps using the manager that was current at this call.
		final X509TrustManager manager = inner.getTrustManager();
		return new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// Taken before the try and released in finally, so a CertificateException never
				// leaves the lock held.
				lock.lock();
				try {
					manager.checkClientTrusted(chain, authType);
				} finally {
					lock.unlock();
				}
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				lock.lock();
				try {
					manager.checkServerTrusted(chain, authType);
				} finally {
					lock.unlock();
				}
			}

			public X509Certificate[] getAcceptedIssuers() {
				// Not guarded: listing the issuers doesn't take the lock.
				return manager.getAcceptedIssuers();
			}
		};
	}
}
