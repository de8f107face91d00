package app;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import lombok.SneakyThrows;

/**
 * A key store behind calls that throw unchecked; the subclasses say where it is kept.
 */
public abstract class KeyStoreBackend {
	protected final KeyStore store;
	private final char[] password;

	@SneakyThrows
	protected KeyStoreBackend(String type, char[] password) {
		this.store = KeyStore.getInstance(type);
		this.password = password;
	}

	public KeyStore keyStore() {
		return store;
	}

	public char[] password() {
		return password;
	}

	@SneakyThrows
	public Enumeration aliases() {
		return store.aliases();
	}

	/**
	 * The X.509 certificate under alias, or null.
	 */
	@SneakyThrows
	public X509Certificate getCertificate(String alias) {
		Certificate c = store.getCertificate(alias);
		return c instanceof X509Certificate ? (X509Certificate) c : null;
	}

	/**
	 * The entry under alias, or null. Key entries are read with the store's password.
	 */
	@SneakyThrows
	public KeyStore.Entry getEntry(String alias) {
		return store.getEntry(alias, store.isCertificateEntry(alias) ? null : new KeyStore.PasswordProtection(password));
	}

	@SneakyThrows
	public String generateAlias() {
		int n = store.size() + 1;
		while (store.containsAlias("trust-" + n)) {
			n++;
		}
		return "trust-" + n;
	}

	@SneakyThrows
	public void setCertificateEntry(String alias, Certificate certificate) {
		store.setCertificateEntry(alias, certificate);
	}

	@SneakyThrows
	public void deleteEntry(String alias) {
		store.deleteEntry(alias);
	}

	/**
	 * Writes the store back; a failure is thrown as a RuntimeException.
	 */
	public abstract void save();
}
