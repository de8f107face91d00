/*
 * Session lifecycle contract: logon with domain, user and password; logoff; close.
 */
package app;

public interface ServiceHandle {


	String logon(String domain, String user, String password);

	void logoff();

	void close();
}
