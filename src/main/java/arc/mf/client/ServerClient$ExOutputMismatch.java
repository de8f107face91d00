package arc.mf.client;

public class ServerClient$ExOutputMismatch extends Exception {
	public ServerClient$ExOutputMismatch(final String serviceName, final int returned, final int unused) {
		super("Service " + serviceName + " returned " + String.valueOf(returned) + " output(s) when expected " + String.valueOf(0));
	}

	/**
	 * When min equals max only one count is shown. For min 1, max 3, supplied 0: "expects 1 to 3
	 * output(s). 0 output(s) supplied."
	 */
	public ServerClient$ExOutputMismatch(final String serviceName, final int min, final int max, final int supplied) {
		super("Service " + serviceName + " expects " + (min == max ? String.valueOf(min) : String.valueOf(min) + " to " + String.valueOf(max)) + " output(s). " + String.valueOf(supplied) + " output(s) supplied.");
	}
}
