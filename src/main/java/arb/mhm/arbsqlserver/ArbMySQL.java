/*
 * Builds the MySQL JDBC address from the settings held by ArbSQLLink.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

/**
 * A MySQL (or MariaDB) server, through the MySQL JDBC driver.
 */
public class ArbMySQL extends ArbJdbcSQL {

	public ArbMySQL(Context pActivity, String pServer, String pDatabase, String pUsername, String pPassword, int pPort, int pTimeout) {
		super("com.mysql.cj.jdbc.Driver", "ArbMySQL", pServer, pDatabase, pUsername, pPassword, pPort, pTimeout);
	}

	protected String getUrl() {
		// Port 0 means 3306, and connectTimeout is in milliseconds, so a timeout of 10 becomes
		// connectTimeout=10000; allowMultiQueries lets one execSQL text hold several statements.
		return "jdbc:mysql://" + server + ":" + (port == 0 ? 3306 : port) + "/" + database + "?useUnicode=true&characterEncoding=UTF-8&connectTimeout=" + (timeout * 1000) + "&allowMultiQueries=true&useSSL=false&allowPublicKeyRetrieval=true";
	}
}
