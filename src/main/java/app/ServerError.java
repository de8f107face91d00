package app;

import java.util.Collection;

/**
 * An error reported by the server: its code, reason, detail, outputs and the error it was caused
 * by, if any.
 */
public interface ServerError {
	String getCode();

	Collection getOutputs();

	String getDetail();

	String getReason();

	ServerError getNestedError();
}
