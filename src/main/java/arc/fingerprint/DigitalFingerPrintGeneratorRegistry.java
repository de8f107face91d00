package arc.fingerprint;

import java.util.HashMap;
import arc.exception.NotFoundException;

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

    /**
     * Thrown when a fingerprint generator has not been registered.
     */
    public static class GeneratorNotFound extends NotFoundException {}
}
