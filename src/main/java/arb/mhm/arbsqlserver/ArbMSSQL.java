/*
 * Builds the jTDS address of a SQL Server from the settings held by ArbSQLLink.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

/**
 * A Microsoft SQL Server, through the jTDS JDBC driver.
 */
public class ArbMSSQL extends ArbJdbcSQL {

	public ArbMSSQL(Context pActivity, String pServer, String pDatabase, String pUsername, String pPassword, int pPort, int pTimeout) {
		super("net.sourceforge.jtds.jdbc.Driver", "ArbMSSQL", pServer, pDatabase, pUsername, pPassword, pPort, pTimeout);
	}

	protected String getUrl() {
		// Port 0 means 1433, and loginTimeout is in seconds, so port 0 with timeout 10 gives
		// ":1433/" and ";loginTimeout=10".
		return "jdbc:jtds:sqlserver://" + server + ":" + (port == 0 ? 1433 : port) + "/" + database + ";loginTimeout=" + timeout + ";charset=UTF-8";
	}
}
