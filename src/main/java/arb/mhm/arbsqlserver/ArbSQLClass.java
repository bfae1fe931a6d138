/*
 * Plain holders and enums shared by the links and the server; apart from their defaults and
 * TConnection.isClientSQL they hold no logic.
 */
package arb.mhm.arbsqlserver;

/**
 * Types shared by the SQL layer: the kinds of connection, field types, the settings of one
 * connection, script conversions and the rows of an in-memory cursor.
 */
public class ArbSQLClass {

	/** SQLite2 is the local file; ClientSQL another device's ArbSQLServer; Web a web service. */
	public enum TypeSQL {
		SQLite2, ClientSQL, Web, MySQL, MSSQL
	}

	public enum TypeField {
		String, Integer, Double, DateTime, GUID, Boolean, Image
	}

	/** How a MSSQL script is rewritten before it runs. */
	public enum ConvertFile {
		None, MssqlToSqlite, MssqlToMySQL
	}

	public static class FieldTable {
		public String Name = "";
		public TypeField Type = TypeField.String;
	}

	/**
	 * One cell of an ArbDbCursor: data holds the text (or the bytes of an image), amount the
	 * parsed number of a Double column, -1 when none was stored.
	 */
	public static class ControlRow {
		public Object data = null;
		public double amount = -1;
	}

	/**
	 * The settings of one connection. number is the slot of the connection in the list of
	 * databases; a new one is a local SQLite file.
	 */
	public static class TConnection {
		public int number = 0;
		public TypeSQL type = TypeSQL.SQLite2;
		public String text = "";
		public String server = "";
		public String database = "";
		public String username = "";
		/** Kept encrypted (ArbSQLGlobal.encrypt); ArbDbSQL decrypts it when it connects. */
		public String password = "";
		/**
		 * Port 0 lets ArbMSSQL and ArbMySQL fall back to their default ports, 1433 and 3306.
		 */
		public int port = 0;
		/**
		 * In seconds; the links multiply it by 1000 where a socket or HTTP timeout needs
		 * milliseconds.
		 */
		public int timeout = 10;
		public boolean isStartSSL = false;
		/** Web: the script of the service on the server, and text added to every post. */
		public String fileName = "";
		public String postAdd = "";

		public TConnection(int pNumber) {
			number = pNumber;
		}

		public boolean isClientSQL() {
			return type == TypeSQL.ClientSQL;
		}
	}

	/**
	 * A device connected to this device's ArbSQLServer: its address and its own connection to the
	 * local database, on which its SQL runs.
	 */
	public static class ClientSQL {
		public String ip = "";
		public int port = 0;
		/**
		 * Set by ArbSQLServer.openClient on the first OPEN and closed when the device's thread
		 * ends; while it is null every request but OPEN and CLOSE answers "Not open".
		 */
		public ArbDbSQL con;
		public String database = "";
		/**
		 * Milliseconds from System.currentTimeMillis, set by ArbSQLServer.serve when the device
		 * connects.
		 */
		public long timeConnect = 0;
	}
}
