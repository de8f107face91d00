package arc.mf.client;

import app.ServerError;

import java.util.Collection;

/**
 * Error reported by a server, with code, reason, detail, outputs and an optional nested error for
 * chaining.
 */
public class ServerClient$ExServer extends Exception implements ServerError {
	private String code;
	private Collection outputs;
	private String detail;
	private String reason;
	private ServerClient$ExServer nested;

	public ServerClient$ExServer(final String serviceName, final String code, final Collection outputs, final String reason, final String detail, final ServerClient$ExServer nested) {
		super(describe(serviceName, code, reason));
		this.code = code;
		this.outputs = outputs;
		this.detail = detail;
		this.reason = reason;
		this.nested = nested;
	}

	/**
	 * Null parts are left out: ("a.b", "E1", null) gives "executing a.b: [E1]".
	 */
	private static String describe(final String serviceName, final String code, final String reason) {
		String message = "executing " + serviceName;
		if (code != null) {
			message += ": [" + code + "]";
		}
		if (reason != null) {
			message += ": " + reason;
		}
		return message;
	}

	public final String getCode() {
		return this.code;
	}

	public final Collection getOutputs() {
		return this.outputs;
	}

	public final String getDetail() {
		return this.detail;
	}

	public final String getReason() {
		return this.reason;
	}

	public final ServerError getNestedError() {
		return this.nested;
	}
}
