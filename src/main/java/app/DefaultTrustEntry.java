package app;

import java.security.cert.X509Certificate;

/**
 * A trusted certificate with its alias in the key store and its display name.
 */
public final class DefaultTrustEntry implements TrustEntry {
	private final String alias;
	private final String name;
	private final X509Certificate certificate;

	public DefaultTrustEntry(String alias, String name, X509Certificate certificate) {
		this.alias = alias;
		this.name = name;
		this.certificate = certificate;
	}

	public String getAlias() {
		return alias;
	}

	public String getName() {
		return name;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public int compareTo(Object o) {
		return alias.compareTo(((TrustEntry) o).getAlias());
	}
}
