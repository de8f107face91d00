package app;

import java.security.cert.X509Certificate;

/**
 * One trusted certificate of a repository, ordered by alias.
 */
public interface TrustEntry extends Comparable {
	String getAlias();

	String getName();

	X509Certificate getCertificate();
}
