package arc.fingerprint;

import arc.exception.NotFoundException;

/**
 * Thrown when a fingerprint generator has not been registered.
 */
public class DigitalFingerPrintGeneratorRegistry$GeneratorNotFound extends NotFoundException {}
