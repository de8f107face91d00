package app;

/**
 * The client's identity, written into the logon arguments.
 */
public final class ClientConfig {
	private final String appName;

	public ClientConfig(String appName) {
		this.appName = appName;
	}

	/**
	 * Writes the application's name as the first logon argument; the server does not need it.
	 */
	public void handle(StringXmlWriter args) {
		args.writeTextElement("app", null, appName);
	}
}
