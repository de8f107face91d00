package app;

/**
 * Calls a service on a session, optionally on a target, with one input and an output sink.
 */
public interface SessionEvents {
	XmlElement invoke(ServiceTarget st, String service, String args, OutputEntry attachment, ArchiveOutput outputsConstraint, ConnectionSettings settings);
}
