/*
 * Runs the raw SQL scripts through ArbDbSQL and checks the databases they produce. scriptTables
 * scans tables_mssql for its create table lines to learn the expected table names.
 * assertNewDatabase then checks those tables and the seed rows on any connection, which holds
 * SQLite and MariaDB to the same list. Each test calls ArbGlobal.clearMes just before the script
 * it checks, because errors are counted globally and a count of zero is the pass condition.
 */
package acc.db.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The raw database scripts run through ArbDbSQL with no statement refused: tables_mssql makes a new
 * database on SQLite and on the MariaDB server of the tests with the rows the start reads, the update
 * scripts run on an older one, and arb_tables makes the settings tables.
 */
@RunWith(RobolectricTestRunner.class)
public class TablesMssqlTest {

	/**
	 * GUID of the administrator row the script seeds; DataLayerTest logs in with the same value.
	 */
	static final String ADMIN_GUID = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";

	/** The tables the script creates, read from its "create table" lines. */
	static List<String> scriptTables(Context context) throws Exception {
		List<String> tables = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.tables_mssql), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			// Only lines that start with exactly the lower-case "create table " count, so indented
			// or upper-case statements are not collected.
			if (line.startsWith("create table ")) {
				// 13 is the length of "create table ", so "create table Users (GUID ..." gives
				// "Users"; if no space follows the name, indexOf returns -1 and substring throws.
				tables.add(line.substring(13, line.indexOf(' ', 13)));
			}
		}
		reader.close();
		return tables;
	}

	static void assertNewDatabase(ArbDbSQL db, List<String> tables) throws Exception {
		// The error message is the assertion text, so a failing run shows the first error the
		// script raised.
		assertEquals(ArbGlobal.messageError, 0, ArbGlobal.countError);
		for (String table : tables) {
			// The table name is passed twice and also serves as the assertion message.
			assertTrue(table, db.checkTableExists(table, table));
		}
		// The start logs in alone when the database holds exactly one user: the administrator with
		// an empty password.
		assertEquals(1, db.getCount("Users"));
		// Exactly one row must match the admin GUID, the admin flag, the Latin name and an empty
		// password.
		assertEquals(1, db.getCount("Users", "GUID = '" + ADMIN_GUID + "' and IsAdmin = 1 and LatinName = 'Admin' and Password = ''"));
		assertEquals("مدير", db.getValueSQL("select Name from Users", "Name", ""));
		// Exactly one currency must be marked as the default.
		assertEquals(1, db.getCount("Currency", "IsDef = 1"));
		// The VersionCode option must hold the value the script writes.
		assertEquals("2414103", db.getValueSQL("select Name from Options where KeyName = 'VersionCode'", "Name", ""));
	}

	@Test
	public void executeFileCreatesTheSchemaOnSqlite() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArbDbSQL db = new ArbDbSQL(context, "schema_test", false);
		assertTrue(db.open());
		ArbGlobal.clearMes();

		// The script's SQL Server statements are converted for SQLite as they run; true means
		// every batch ran.
		assertTrue(db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite));
		assertNewDatabase(db, scriptTables(context));
	}

	@Test
	public void executeFileCreatesTheSchemaOnMariaDb() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Local test server and credentials; the password field holds the form
		// ArbSQLGlobal.encrypt produces.
		ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
		connection.type = ArbSQLClass.TypeSQL.MySQL;
		connection.server = "127.0.0.1";
		connection.port = 3306;
		connection.database = "arbtest";
		connection.text = "arbtest";
		connection.username = "arb";
		connection.password = ArbSQLGlobal.encrypt("arb");
		ArbDbSQL db = new ArbDbSQL(context, connection, false);
		assertTrue(db.open());
		List<String> tables = scriptTables(context);
		// Drops the tables first so that create table does not hit tables an earlier run left
		// behind.
		for (String table : tables) {
			db.execSQL("drop table if exists " + table);
		}
		ArbGlobal.clearMes();

		try {
			assertTrue(db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToMySQL));
			assertNewDatabase(db, tables);
		} finally {
			// The test database is shared with other tests: leave none of these tables behind.
			for (String table : tables) {
				db.execSQL("drop table if exists " + table);
			}
		}
	}

	@Test
	public void updateScriptsRunOnAnOlderSqliteDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArbDbSQL db = new ArbDbSQL(context, "schema_update_test", false);
		assertTrue(db.open());
		assertTrue(db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite));
		// Lowering the stored version code makes the database look older, so the update scripts
		// have work to do.
		db.execSQL("update Options set Name = '2300000' where KeyName = 'VersionCode'");
		ArbGlobal.clearMes();

		int[] scripts = {R.raw.recovery_2021, R.raw.recovery_2022, R.raw.recovery_2023, R.raw.update_mssql};
		for (int script : scripts) {
			// Each script must report success; the recovery scripts run in year order and
			// update_mssql runs last.
			assertTrue(db.updateFile(script, 210000, ArbSQLClass.ConvertFile.MssqlToSqlite, false));
		}
		int[] refresh = {R.raw.refresh_2021, R.raw.refresh_2022, R.raw.refresh_2023};
		for (int script : refresh) {
			// The refresh scripts run unconverted and must also succeed.
			assertTrue(db.executeFile(script, ArbSQLClass.ConvertFile.None));
		}
		assertEquals(ArbGlobal.messageError, 0, ArbGlobal.countError);
		// After the updates, the version code is back at the value the schema script writes.
		assertEquals("2414103", db.getValueSQL("select Name from Options where KeyName = 'VersionCode'", "Name", ""));
	}

	@Test
	public void arbTablesCreatesTheSettingsTables() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArbDbSQL db = new ArbDbSQL(context, "settings_test", false);
		assertTrue(db.open());
		ArbGlobal.clearMes();

		assertTrue(db.executeFile(R.raw.arb_tables, ArbSQLClass.ConvertFile.MssqlToSqlite));
		assertEquals(ArbGlobal.messageError, 0, ArbGlobal.countError);
		assertTrue(db.checkTableExists("db", "db"));
		// checkOptionsExists confirms that arb_tables also made the options table.
		assertTrue(db.checkOptionsExists());
	}
}
