package arc.network.secure;

import app.CertificateMatcher;
import app.CertificateRepository;
import app.DefaultCertificateMatcher;
import app.DefaultTrustEntry;
import app.KeyStoreBackend;
import app.KeyStoreTrustManager;
import app.TrustEntry;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.X509TrustManager;

/**
 * A management class for X.509 trusts within an X.509 keystore.
 */
public final class TrustRepository implements CertificateRepository
{
	/**
	 * Decides when two certificates count as the same trust; duplicate checks in add and alias
	 * lookup in update both rely on it.
	 */
	private final CertificateMatcher       certMatcher  = new DefaultCertificateMatcher();
	private       X509TrustManager         trustManager = null;
	public  final KeyStoreBackend          keyStore;
	
	public TrustRepository(final KeyStoreBackend keyStore)
	{
		this.keyStore = keyStore;
		
		// Built once at construction, over the same keystore backend that this repository edits.
		this.trustManager = new KeyStoreTrustManager(this.keyStore);
	}
	
	/***************************************************************************
	 * Returns the trust-manager for the keystore.
	 */
	public final X509TrustManager getTrustManager()
	{
		return this.trustManager;
	}
	
	/***************************************************************************
	 * Loads the trust entries for this store.
	 */
	@Override
	public final Collection listEntries()
	{
		final Enumeration aliases = this.keyStore.aliases();
		// A TreeSet keeps entries in their natural order, so entries must be comparable, and
		// entries that compare equal appear only once.
		final Set         entries = new TreeSet();
		
		while (aliases.hasMoreElements())
		{
			final String alias = (String)aliases.nextElement();
			
			//  Load the X.509 certificate for the trust as trusts must be X.509 ~only~.
			final X509Certificate certificate = this.keyStore.getCertificate(alias);
			// Aliases for which the backend returns no X.509 certificate are skipped, not
			// reported.
			if (certificate == null)
			{
				continue;
			}
			
			// Add the generated entry for the loaded alias and certificate.
			entries.add(createEntry(alias,certificate));
		}
		
		return entries;
	}
	
	/***************************************************************************
	 * Adds a collection of certificates to the trust repository.
	 */
	@Override
	public final Collection addCertificates(final X509Certificate[] certificates, final boolean verify)
	{
		final List entries = new ArrayList();
		
		// Each certificate is saved on its own. If one fails, the exception stops the loop, and
		// certificates already saved stay in the keystore.
		for (final X509Certificate certificate : certificates)
		{
			entries.add(addCertificate(certificate,verify));
		}
		
		// Return the entries collection as added.
		return entries;
	}
	
	/***************************************************************************
	 * Adds a trusted certificate to the keystore.
	 */
	private TrustEntry addCertificate(final X509Certificate certificate, final boolean verify)
	{
		if (verify)
		{
			// Validation runs before any lookup or change, so a rejected certificate leaves the
			// keystore untouched.
			CertificateUtil.validate(new X509Certificate[] {certificate});
		}
		
		//  Search for an alias that already holds a matching certificate.
		String alias = this.findAlias(certificate);
		
		//  If a matching certificate is already stored, fail.
		if (alias != null)
		{
			// findAlias may also throw ExTrustMultipleFound here, before any alias is generated.
			throw new ExTrustAlreadyExists(alias);
		}
		
		//  Otherwise, generate a new alias to insert the trust.
		alias = this.keyStore.generateAlias();
		
		//  Set the certificate entry for the new alias now.
		this.keyStore.setCertificateEntry(alias,certificate);
		
		//  Attempt to save, and if failure occurs, will remove this certificate entry.
		try { this.keyStore.save(); }
		catch (final RuntimeException x)
		{
			// Removes the unsaved entry so the in-memory keystore does not keep what failed to
			// persist. The original exception is then rethrown unchanged.
			this.keyStore.deleteEntry(alias);
			throw x;
		}
		
		//  Generate the entry to be added to the collection.
		return createEntry(alias,certificate);
	}
	
	/***************************************************************************
	 * Updates a collection of certificates in the trust repository.
	 */
	@Override
	public final Collection updateCertificates(final X509Certificate[] certificates, final boolean verify)
	{
		final List entries = new ArrayList();
		
		for (final X509Certificate certificate : certificates)
		{
			// Search briefly in keystore for the alias.
			final String alias;
			// A certificate with no matching alias stops the batch. Updates already saved earlier
			// in the loop remain.
			if ((alias = this.findAlias(certificate)) == null)
			{
				throw new ExTrustNotFound(certificate);
			}
			
			//  Add the entry, or failing that, throw an exception.
			entries.add(updateCertificate(alias,certificate,verify));
		}
		
		// Return the entries collection as updated.
		return entries;
	}
	
	/***************************************************************************
	 * Updates a trust tied to an existing alias within the keystore.
	 */
	private TrustEntry updateCertificate(final String alias, final X509Certificate certificate, final boolean verify)
	{
		if (verify)
		{
			CertificateUtil.validate(new X509Certificate[] {certificate});
		}
		
		// Read before overwriting so a failed save can restore it. This throws if the alias is
		// missing or is not a trusted certificate entry, before anything changes.
		final X509Certificate previous = this.getCertificate(alias);
		this.keyStore.setCertificateEntry(alias,certificate);
		
		//  Attempt to save the keystore changes.
		try { this.keyStore.save(); }
		catch (final RuntimeException x)
		{
			//  If an exception occurs on save, then revert the changed entry.
			this.keyStore.setCertificateEntry(alias,previous);
			throw x;
		}
		
		//  Create the entry to be added to the collection.
		return createEntry(alias,certificate);
	}
	
	/***************************************************************************
	 * Creates a trust entry from the certificate that references the trust.
	 */
	public static TrustEntry createEntry(final String alias, final X509Certificate certificate) 
	{
		// The display name comes from the certificate's common name.
		final String name = CertificateUtil.commonName(certificate);
		return new DefaultTrustEntry(alias,name,certificate);
	}
	
	/***************************************************************************
	 * Returns the X.509 certificate with specified alias.
	 */
	public X509Certificate getCertificate(final String alias)
	{
		//  Gets the entry from the alias - should not be null.
		final KeyStore.Entry entry = this.keyStore.getEntry(alias);
		
		//  If the entry as not found for the given alias, throw exception.
		if (entry == null)
		{
			// Thrown for a missing alias. Callers such as updateCertificate therefore fail before
			// modifying the store.
			throw new ExTrustNotFound(alias);
		}
		else
		//  If the entry is not a trusted certificate entry, then throw an exception.
		if (!(entry instanceof KeyStore.TrustedCertificateEntry))
		{
			// Key entries and other entry types under the alias are rejected, not converted.
			throw new ExTrustInvalidType(alias,entry);
		}
		
		//  Cast as a trusted certificate entry.
		final KeyStore.TrustedCertificateEntry trustedEntry = (KeyStore.TrustedCertificateEntry)entry;
		
		//  Load the trusted certificate and return it.
		return (X509Certificate)trustedEntry.getTrustedCertificate();
	}
	
	/***************************************************************************
	 * Finds the alias within a keystore under which the given certificate has
	 * been stored.  If no certificate is found, null is returned.  If multiple
	 * aliases are found, an exception is thrown to specify the duplication.
	 */
	private String findAlias(final X509Certificate certificate)
	{
		//  Accumulate the list of candidate aliases.
		final List<String> candidates = new ArrayList<String>();
		
		// Scans every alias on each call, so adding or updating n certificates scans the whole
		// keystore n times.
		for (final Enumeration e = this.keyStore.aliases() ; e.hasMoreElements() ; )
		{
			//  Get the current alias being shifted.
			final String         alias       = (String)e.nextElement();
			final X509Certificate storedCert = this.keyStore.getCertificate(alias);
			
			//  If the alias is not a certificate entry, then continue forward.
			if (storedCert == null)
			{
				continue;
			}
			
			//  If the certificate matches, then add to candidates.
			if (this.certMatcher.matches(storedCert,certificate))
			{
				candidates.add(alias);
			}
		}
		
		//  If no candidates are found, return null.
		if (candidates.isEmpty())
		{
			return null;
		}
		
		//  More than one matching alias is ambiguous.
		if (candidates.size() > 1)
		{
			// More than one match is ambiguous, so this throws instead of picking one.
			throw new ExTrustMultipleFound(candidates);
		}
		
		//  Returns the alias as found, which is the single value within the candidates.
		return candidates.get(0);
	}
	
	/**
	 * These exceptions are unchecked so they can leave the interface methods, which declare no
	 * checked exceptions.
	 */
	public static class ExTrustAlreadyExists
		extends RuntimeException
	{
		public ExTrustAlreadyExists(final String alias)
		{
			super(String.format("Entry with alias '%s' already contains matching certificate.",alias));
		}
	}

	public static class ExTrustInvalidType
		extends RuntimeException
	{
		public ExTrustInvalidType(final String alias, final KeyStore.Entry actualEntry)
		{
			super(String.format("Entry with alias '%s' is not a trusted certificate entry.  It is of type '%s'.",alias,actualEntry.getClass()));
		}
	}    
	
	public static class ExTrustMultipleFound
		extends RuntimeException
	{
		public ExTrustMultipleFound(final Collection candidates)
		{
			super(String.format("Multiple X.509 certificates found with aliases '%s'.",candidates));
		}
	}
	
	public static class ExTrustNotFound
		extends RuntimeException
	{
		public ExTrustNotFound(final String alias)
		{
			super(String.format("No X.509 certificate found with alias '%s'.",alias));
		}
		
		public ExTrustNotFound(final X509Certificate certificate)
		{
			super(String.format("No X.509 certificate found matching certificate '%s'.",certificate.getSubjectDN()));
		}
	}
	
}
