/*
 * Opens, uses and closes one JDBC connection for a subclass that supplies the driver class name
 * and getUrl. open must succeed before execSQL, which uses con directly. reconnect closes and
 * opens again, and isContact follows the outcome of each step.
 */
package arb.mhm.arbsqlserver;

import arb.mhm.arbstandard.ArbGlobal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * A server reached through a JDBC driver (ArbMSSQL, ArbMySQL): the subclass names the driver and the
 * address; errors are reported under its code (code + "001" on open, code + "002" on close).
 */
public abstract class ArbJdbcSQL extends ArbSQLLink {

	public Connection con;
	private final String driver, code;

	protected ArbJdbcSQL(String pDriver, String pCode, String pServer, String pDatabase, String pUsername, String pPassword, int pPort, int pTimeout) {
		super(pServer, pDatabase, pUsername, pPassword, pPort, pTimeout);
		driver = pDriver;
		code = pCode;
	}

	/** The JDBC address of the server. */
	protected abstract String getUrl();

	public boolean open() {
		try {
			// Loads the driver class by name so DriverManager can find it; a missing driver lands
			// in the catch and open returns false.
			Class.forName(driver);
			// DriverManager.setLoginTimeout is static, so it applies to every connection the
			// process makes afterwards, not only this one.
			DriverManager.setLoginTimeout(timeout);
			con = DriverManager.getConnection(getUrl(), username, password);
			isContact = true;
			return true;
		} catch (Exception e) {
			if (isMesError) {
				ArbGlobal.addError(code + "001", e);
			}
			isContact = false;
			return false;
		}
	}

	public boolean reconnect() {
		closeClient();
		return open();
	}

	public boolean isClosed() throws Exception {
		return con == null || con.isClosed();
	}

	public void closeClient() {
		try {
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			ArbGlobal.addMes(code + "002: " + e.getMessage());
		}
		isContact = false;
	}

	public void execSQL(String pSQL) throws Exception {
		Statement statement = con.createStatement();
		try {
			statement.execute(pSQL);
		} finally {
			statement.close();
		}
	}
}
