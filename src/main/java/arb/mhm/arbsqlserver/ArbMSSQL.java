package arb.mhm.arbsqlserver;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * A Microsoft SQL Server, through the jTDS JDBC driver.
 */
public class ArbMSSQL {

	public Connection con;
	public boolean isMesError = true;
	public boolean isContact = false;
	private final String server, database, username, password;
	private final int port, timeout;

	public ArbMSSQL(Context pActivity, String pServer, String pDatabase, String pUsername, String pPassword, int pPort, int pTimeout) {
		server = pServer;
		database = pDatabase;
		username = pUsername;
		password = pPassword;
		port = pPort;
		timeout = pTimeout <= 0 ? 10 : pTimeout;
	}

	public boolean open() {
		try {
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			DriverManager.setLoginTimeout(timeout);
			con = DriverManager.getConnection("jdbc:jtds:sqlserver://" + server + ":" + (port == 0 ? 1433 : port) + "/" + database + ";loginTimeout=" + timeout + ";charset=UTF-8", username, password);
			isContact = true;
			return true;
		} catch (Exception e) {
			if (isMesError) {
				ArbGlobal.addError("ArbMSSQL001", e);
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
			ArbGlobal.addMes("ArbMSSQL002: " + e.getMessage());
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
