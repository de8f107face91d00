package app;

import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.X509TrustManager;

/**
 * A store of trusted certificates and the trust manager that checks servers against it.
 */
public interface CertificateRepository {
	Collection listEntries();

	Collection addCertificates(X509Certificate[] certificates, boolean verify);

	Collection updateCertificates(X509Certificate[] certificates, boolean verify);

	X509TrustManager getTrustManager();
}
