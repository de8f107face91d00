package app;

import java.security.cert.X509Certificate;

/**
 * Two certificates match when they are equal.
 */
public final class DefaultCertificateMatcher implements CertificateMatcher {
	public boolean matches(X509Certificate stored, X509Certificate candidate) {
		return stored.equals(candidate);
	}
}
