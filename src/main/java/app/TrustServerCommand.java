/*
 * Implements the trust-server shell command, which fetches a server identity's certificates
 * through SessionEvents service calls and installs them in the local TrustRepository. Without an
 * id it asks the server for its identity list and continues only when exactly one exists.
 * Certificates are added, or with -replacement updated, passing the -validate flag through, and
 * the outcomes are written to XML and printed as a tree.
 */
package app;

import arc.network.secure.CertificateUtil;
import arc.network.secure.TrustRepository;
import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class TrustServerCommand
	implements Command {

	//members...
	private final TrustRepository trustRepository;
	private final SessionEvents identityService;

	//construction...
	public TrustServerCommand(
		final TrustRepository trustRepository,
		final SessionEvents identityService
	) {
		this.trustRepository = trustRepository;
		this.identityService = identityService;
	}

	//methods...
	public final void printHelp(final PrintStream out) {
		out.println("trust-server: ");
		out.println("\tsynopsis:");
		out.println("\t\tInstall the server certificate into the local trust store.");
		out.println("\t\tThis allows server authenticated connections to be made from this client.");
		out.println();
		out.println("\targuments:");
		out.println("\t\t-validate [true|false]\n\t\t\t[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
		out.println("\t\t-replacement [true|false]\n\t\t\t[optional] Whether this is a replacement identity. Defaults to false");
		out.println("\t\t<id>\n\t\t\tThe id of the server identity to be added to the local trust store.  If not specified, uses the identity from the current session.");

	}

	public final String execute(
		final Shell shell,
		final String commandName,
		final String[] arguments,
		final PrintStream out
	) throws NoSuchAlgorithmException, CertificateEncodingException {

		final ParsedArgs r;
		// Accepts zero or one positional id plus the validate and replacement flags. A missing id
		// leaves id null.
		final String id = (r = new ArgParser(commandName, 0, 1, Arrays.asList(new String[]{"validate", "replacement"})).parse(arguments)).getArg(0, null);
		final boolean validate = r.getBoolean("validate", true);
		final boolean replacement = r.getBoolean("replacement", false);

		final X509Certificate[] certs;
		final TreePrinter listout = new TreePrinter(out);
		// With no id, the reply to the identity list call must hold exactly one identity element;
		// none raises an error, and more than one prints the reply first so the user can choose an
		// id.
		if (id == null) {
			//need to know what the server identity is, so we can query it from the server
			final XmlElement reply;
			final List identities;
			// A null or empty result from selectNodes is treated the same.
			if ((identities = (reply = identityService.invoke(null, "server.certificate.identity.list", null, null, null, null)).selectNodes("identity")) == null || identities.isEmpty()) {
				throw new RuntimeException("No secure identities installed in server.");
			}
			if (identities.size() > 1) {
				listout.dump(reply);
				throw new RuntimeException("Multiple secure identities installed in server.  Install a specific identity using 'trust-server <id>'");
			}
			// The single identity's id attribute feeds the same lookup used when an id is given.
			certs = loadCertificates(((XmlElement)identities.get(0)).getAttribute("id").getValue());
		} else {
			certs = loadCertificates(id);
		}

		final Collection outcomes;
		// replacement chooses updateCertificates over addCertificates; validate is passed to
		// either unchanged.
		if (replacement) {
			outcomes = trustRepository.updateCertificates(certs, validate);
		} else {
			outcomes = trustRepository.addCertificates(certs, validate);
		}

		// Outcomes are written under a root element through DocumentMakerSink and printed with the
		// same tree printer used for the identity list.
		final XmlDocMaker doc = new XmlDocMaker("root");
		ItemWriter.writeAll(new DocumentMakerSink(doc), outcomes);
		listout.dump(doc.getOutermost());

		return null;

	}

	//helper methods...
	private X509Certificate[] loadCertificates(final String identityId) {

		// Borrows a pooled XML writer to build the id argument; the finally block returns it to
		// the pool even when the service call or certificate parsing throws.
		final StringXmlWriter args = WriterPool.acquire();
		try {
			args.writeTextElement("id", null, identityId);

			final XmlElement reply = identityService.invoke(null, "server.certificate.identity.get", args.getResult(), null, null, null);
			// Parses the text of the reply's certificate element into the returned certificate
			// array.
			return CertificateUtil.parseCertificates(reply.resolvePath("certificate", false).valueFor(null));
		} finally {
			WriterPool.release(args);
		}

	}

}
