package arc.network.secure;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import lombok.SneakyThrows;

/**
 * X.509 certificate helpers.
 */
public final class CertificateUtil {

	/**
	 * Throws, unchecked, if a certificate is not valid today.
	 */
	@SneakyThrows
	public static void validate(X509Certificate[] certificates) {
		for (X509Certificate c : certificates) {
			c.checkValidity();
		}
	}

	/**
	 * The CN of the certificate's subject, or null if it has none.
	 */
	@SneakyThrows
	public static String commonName(X509Certificate certificate) {
		for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
			if (rdn.getType().equalsIgnoreCase("CN")) {
				return rdn.getValue().toString();
			}
		}
		return null;
	}

	/**
	 * The certificates of PEM text.
	 */
	@SneakyThrows
	public static X509Certificate[] parseCertificates(String pem) {
		return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))
				.toArray(new X509Certificate[0]);
	}
}
