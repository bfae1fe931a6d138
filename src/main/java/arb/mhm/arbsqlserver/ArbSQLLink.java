/*
 * Stores a link's connection settings, fixed when it is made, with the isMesError and isContact
 * flags its subclasses read and set.
 */
package arb.mhm.arbsqlserver;

/**
 * The settings of a link to a database server (ArbSQLClient, ArbJdbcSQL), given when it is made;
 * a timeout of 0 or less means 10 seconds.
 */
public abstract class ArbSQLLink {

	public boolean isMesError = true;
	public boolean isContact = false;
	protected final String server, database, username, password;
	protected final int port, timeout;

	protected ArbSQLLink(String pServer, String pDatabase, String pUsername, String pPassword, int pPort, int pTimeout) {
		server = pServer;
		database = pDatabase;
		username = pUsername;
		password = pPassword;
		port = pPort;
		// 0 or -5 both become 10; ArbSQLClient turns the seconds into milliseconds for its socket
		// timeouts.
		timeout = pTimeout <= 0 ? 10 : pTimeout;
	}
}
