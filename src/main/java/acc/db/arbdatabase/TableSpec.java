/*
 * Describes one table for a sync run: its name, an optional row filter, and up to five child
 * tables with their own filter. The constructors pick preset tables: no argument gives Users with
 * UserPower, an int gives Materials with AssembleMaterial and BarcodeMat, and any Object gives
 * UserAcc.
 */
package acc.db.arbdatabase;

/**
 * One table that SyncThread copies from the server, with its child tables (copied only when the
 * table changed) and the filters. Unused children are "" so they can be compared with equals.
 */
public final class TableSpec {
	public String tableName = "";
	public String filter = "";
	public String childTable = "";
	public String childFilter = "";
	public String childTable2 = "", childTable3 = "", childTable4 = "", childTable5 = "";

	/** The users, with the powers (UserPower rows, ParentGUID = the user) as child table. */
	public TableSpec() {
		this("Users", "UserPower");
	}

	public TableSpec(String tableName) {
		this.tableName = tableName;
	}

	public TableSpec(String tableName, String childTable) {
		this.tableName = tableName;
		this.childTable = childTable;
	}

	/** The materials with their assembly and barcode rows. */
	public TableSpec(int kind) {
		this("Materials", "AssembleMaterial");
		childTable2 = "BarcodeMat";
	}

	/** The accounts each user may use. */
	public TableSpec(Object kind) {
		this("UserAcc");
	}
}
