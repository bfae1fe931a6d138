package arb.mhm.arbsqlserver;

/**
 * Separators of SQL texts built by the app.
 */
public class ArbSQLConst {
	/** Ends each statement of a text holding several; ArbDbSQL.execSQL runs them one by one. */
	public static final String NewLineSQL = ";\r\n";
	/** Joins the value rows of one multi-row insert. */
	public static final String NewInsertSQL = ",";
}
