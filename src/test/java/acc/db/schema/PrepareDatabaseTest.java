/*
 * Runs the app's database preparation twice on an empty SQLite file. The first call must create
 * every table the schema script lists and write an Offline version row holding "data" and the
 * app's version code. The second call must find that row and change nothing, so no error is
 * counted and there is still one user.
 */
package acc.db.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseRepair;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DatabaseRepair.prepareDatabase makes a new SQLite database from tables_mssql once, then finds its Offline version row. */
@RunWith(RobolectricTestRunner.class)
public class PrepareDatabaseTest {

	@Test
	public void prepareDatabaseCreatesTheSchemaOnce() throws Exception {
		ArbBaseActivity activity = Robolectric.buildActivity(ArbBaseActivity.class).get();
		ArbDbSQL db = new ArbDbSQL(activity, "prepare_test", false);
		assertTrue(db.open());
		// Resets the global error counter and message, so the later assertions see only errors
		// from prepareDatabase.
		ArbGlobal.clearMes();

		DatabaseRepair.prepareDatabase(activity, db);
		TablesMssqlTest.assertNewDatabase(db, TablesMssqlTest.scriptTables(activity));
		String[] version = AppOptions.readVersionInfo(db, "Offline");
		assertEquals("data", version[0]);
		// The stored version is text, so it is compared with the build's version code as a string.
		assertEquals(Integer.toString(ArbGlobal.getVersionCode(activity)), version[1]);

		// A second open finds the Offline version row and runs no script again.
		DatabaseRepair.prepareDatabase(activity, db);
		assertEquals(ArbGlobal.messageError, 0, ArbGlobal.countError);
		// Still exactly one user after the second call, so the admin row was not inserted again.
		assertEquals(1, db.getCount("Users"));
	}
}
