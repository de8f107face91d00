package app;

import java.security.cert.X509Certificate;

/**
 * Decides whether a stored certificate and a candidate are the same trust.
 */
public interface CertificateMatcher {
	boolean matches(X509Certificate stored, X509Certificate candidate);
}
