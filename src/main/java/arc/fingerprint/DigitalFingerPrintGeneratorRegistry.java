package arc.fingerprint;

import java.util.HashMap;

/**
 * Registry of digital fingerprint generators.
 */
public final class DigitalFingerPrintGeneratorRegistry
{
	/**
	 * No generators are registered when this class loads.
	 */
	static
	{
		// the generator table is created but not kept
		new HashMap();
	}
}
