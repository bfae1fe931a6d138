/*
 * Exercises the app's data layer under Robolectric against a real SQLite database that each test
 * opens afresh. The setup first runs the teardown, then builds an activity, initialises
 * AppDatabase through it and logs the administrator in, so cards and search fields see an open
 * database with full rights. AppDatabase, LicenseManager and BillingUtils hold their state in
 * static fields that outlive a single test, which is why setup resets it before every run.
 */
package acc.db.arbdatabase;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import acc.app.accapp.CardStores;
import app.main.BillingUtils;
import arb.mhm.arbsqlserver.ArbSQLClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The data layer through the program's own classes: the company database created from the schema
 * and opened, a card saving and loading a record through its data-bound edits, a search field
 * finding that record, and the licence check refusing.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private ArbBaseActivity host;

    @Before
    public void openDatabase() {
        // Calling the teardown first closes any database a previous test left open in
        // AppDatabase's static field.
        closeDatabase();
        // setup() drives the activity through create, start and resume, so initialize gets a live
        // context.
        host = Robolectric.buildActivity(ArbBaseActivity.class).setup().get();
        assertTrue(AppDatabase.initialize(host));
        // The administrator is logged in (what the login dialog does for the default admin).
        AppDatabase.setUser("8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2", true);
        // A static flag; it is set here so every test in this class runs with admin rights.
        BillingUtils.isAdmin = true;
    }

    @After
    public void closeDatabase() {
        AppDatabase.closeDatabase();
        // closeDatabase alone may leave the handle open, so it is closed here as well.
        if (AppDatabase.database != null) AppDatabase.database.close();
        // Nulling the field makes the next setup open a new handle instead of finding a closed
        // one.
        AppDatabase.database = null;
    }

    @Test
    public void databaseIsCreatedFromTheSchemaAndOpened() throws Exception {
        // Both the Stores table and the db settings table must exist, so both schema scripts have
        // run.
        assertEquals(ArbSQLClass.TypeSQL.SQLite2, AppDatabase.getDatabase().typeSQL);
        assertTrue(AppDatabase.getDatabase().checkTableExists("Stores", "Stores"));
        assertTrue(AppDatabase.database.checkTableExists("db", "db"));
        // The Offline Version option holds "data" once the schema script has run; "" is the
        // fallback, so an empty result means the row was never written.
        assertEquals("data", DatabaseRepair.getOfflineValue(AppDatabase.getDatabase(), "Version", ""));
        // Opening again finds the database ready and keeps it.
        assertTrue(AppDatabase.checkConnection(host));
    }

    @Test
    public void cardSavesAndLoadsRecordAndSearchFieldFindsIt() throws Exception {
        CardStores card = Robolectric.buildActivity(CardStores.class).setup().get();
        card.codeEdit.setText("S-7");
        card.nameEdit.setText("Main store");
        card.latinNameEdit.setText("Main store");
        // saveRecord writes the three edits into a new Stores row and assigns itemGuid.
        assertTrue(card.saveRecord(false, false));
        String guid = card.itemGuid;
        assertNotEquals("00000000-0000-0000-0000-000000000000", guid);

        // Clearing first proves that the values read below come from the database and not from
        // edits that are still filled.
        card.clearFields(true);
        card.loadRecordById(guid, -1);
        // Runs whatever the load queued on the main looper, so the edits hold the loaded values
        // when they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("S-7", card.codeEdit.getStr());
        assertEquals("Main store", card.nameEdit.getStr());

        DbSearchField field = new DbSearchField(card, null);
        field.tableName = "Stores";
        field.init(card, AppDatabase.getDatabase());
        field.setText("S-7");
        // Marking the text as typed makes matchText look it up; the code "S-7" must resolve to the
        // saved row. Both GUIDs are upper-cased because the two sides may differ in case.
        field.textDirty = true;
        field.matchText(false);
        assertEquals(guid.toUpperCase(), field.getGUID().toUpperCase());
    }

    @Test
    public void licenceCheckRefuses() {
        // As the activation dialog checks an entered key: any failure counts as not licensed.
        boolean accepted;
        try {
            // The key only has to fail: a false result or an exception both count as a refusal.
            accepted = LicenseManager.isLicensedKey("V3_00F0F0AAAAAAAAAAAAAAAAAAAAAAAAAAAA", "device-1");
        } catch (Exception e) {
            accepted = false;
        }
        assertFalse(accepted);
        // After the failed check, the global licence state is invalid, AppDatabase runs in limited
        // mode and the register is refused.
        assertFalse(LicenseManager.licenseState.isValid);
        assertTrue(LicenseManager.isUnlicensed());
        assertTrue(AppDatabase.isLimitedMode());
        assertFalse(LicenseManager.canUseRegister());
    }
}
