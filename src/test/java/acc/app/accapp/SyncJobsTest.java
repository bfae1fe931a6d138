/*
 * Drives the app's full-edition Main screen under Robolectric by pressing its own buttons, menus
 * and dialogs, and checks the results in real MariaDB databases and the app's local copies. Static
 * helpers do each step: reset the process state, start Main, catch the screen an Intent opened,
 * fill a form, pick a menu row and wait for background work by idling the main looper. Each test
 * chains these helpers and ends a simulated process with forget() before the next startMain(), so
 * the only thing carried over is what the app stored. MariaDB databases and users carry the
 * process id in their names and are dropped in finally blocks.
 */
package acc.app.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import app.main.MainActivity;
import com.taldavik.delivery.MainTest;
import com.taldavik.delivery.StartMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The servers and sync jobs from the full edition's Main, through the screens' own buttons, on the
 * MariaDB of .ci/run (databases of their own, made and dropped here).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /** Databases of this run's own (worktrees may run the suite at the same time on one MariaDB). */
    static final String SERVER_DB = "syncjobs_server_" + ProcessHandle.current().pid();

    /** Restarting the program calls System.exit: here it ends in an exception, as a process end. */
    @Before
    public void freshProcess() {
        // Both checkPermission overrides are empty, so this manager refuses nothing but checkExit.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        // The app keeps its state in static fields, which outlive a test in the same JVM; clearing
        // them here makes each test start like a new process.
        forget();
        AppDatabase.syncDb = null;
        AppOptions.indexSelectDB = -1;
        AppOptions.appOffline = false;
        AppOptions.loginUserAuto = false;
    }

    /** Closes the open databases and forgets them, as the end of the process does. */
    static void forget() {
        // Both handles are closed, and a null one is skipped. A failing close is swallowed, so
        // forget() can run twice in a row, as openFromList followed by restart would do.
        for (arb.mhm.arbsqlserver.ArbDbSQL db : new arb.mhm.arbsqlserver.ArbDbSQL[] {AppDatabase.database, AppDatabase.localDb}) {
            try {
                if (db != null) db.close();
            } catch (Exception e) {
                // already closed
            }
        }
        // The chained assignment clears all three fields; setDatabase(null) then runs after them.
        AppDatabase.database = AppDatabase.settingsDb = AppDatabase.metaDb = null;
        AppDatabase.setDatabase(null);
    }

    @After
    public void allowExit() {
        // Removes the manager after each test so that exit works again outside the tests.
        System.setSecurityManager(null);
    }

    /**
     * Each call opens its own connection with no database in the URL, so the SQL must name tables
     * as database.table, as the tests do with SERVER_DB.
     */
    static void mysql(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false&allowPublicKeyRetrieval=true", "arb", "arb");
             Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    /**
     * Returns the first column of the first row, so it suits single-row queries such as count(*).
     */
    static int mysqlCount(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false&allowPublicKeyRetrieval=true", "arb", "arb");
             Statement st = c.createStatement(); ResultSet r = st.executeQuery(sql)) {
            r.next();
            return r.getInt(1);
        }
    }

    /**
     * Polls every 50 ms for up to seconds*20 rounds; for example 20 seconds gives at most 400
     * rounds, plus the time the idling takes. A timeout does not fail here, so callers assert the
     * condition again afterwards.
     */
    static void waitFor(BooleanSupplier done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the loop runs work that was posted just as the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login dialog a server database shows, or null. */
    static Dialog loginDialog() {
        Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog counts as the login dialog only while it is showing and has an
        // editUsername field.
        return d != null && d.isShowing() && d.findViewById(com.taldavik.delivery.R.id.editUsername) != null ? d : null;
    }

    static MainActivity startMain() throws Exception {
        // setup() takes the activity through create, start and resume. Start-up then either fills
        // parts or shows the login dialog for a server database, and the wait stops at whichever
        // comes first.
        MainActivity main = Robolectric.buildActivity(com.taldavik.account.Main.class).setup().get();
        waitFor(() -> !main.parts.isEmpty() || loginDialog() != null, 20);
        // settle runs only when no login is pending.
        if (loginDialog() == null) StartMain.settle(main);
        // Drains the Intents that start-up queued, so that started() later sees only the screens a
        // test opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        return main;
    }

    /** The screen that from (or the main screen) started, built from its Intent. */
    static <T extends Activity> T started(MainActivity main, Activity from, Class<T> screen) throws Exception {
        // A one-slot array lets the lambda keep the Intent it found between polls.
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            // The screen may be queued on the activity that was pressed or on Main, so both are
            // checked, from first.
            if (intent[0] == null) intent[0] = shadowOf(from).getNextStartedActivity();
            if (intent[0] == null) intent[0] = shadowOf(main).getNextStartedActivity();
            return intent[0] != null;
        }, 10);
        assertNotNull("a screen was started", intent[0]);
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        // Robolectric does not launch the started Intent, so the screen is built here from that
        // Intent.
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    /**
     * Finds the button by its text through MainTest.findButton; the idle afterwards runs what the
     * click posted.
     */
    static void press(Activity screen, String label) {
        View button = MainTest.findButton(screen.getWindow().getDecorView(), label);
        assertNotNull("button " + label, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings tools → Rebuild database: a new database of the form's type, then the databases list. */
    static MainActivity rebuild(MainActivity main, int radio, String name, String server, String database, int port) throws Exception {
        // The user defaults to "arb".
        return rebuild(main, radio, name, server, database, port, "arb");
    }

    static MainActivity rebuild(MainActivity main, int radio, String name, String server, String database, int port, String user) throws Exception {
        rebuildForm(main, radio, name, server, database, port, user, "arb");
        // A rebuild ends by showing the databases list, so that dialog is the sign the work is
        // finished, for up to 120 seconds.
        waitFor(() -> main.databaseManagement != null && main.databaseManagement.dialog.isShowing(), 120);
        assertNotNull("the databases list is shown", main.databaseManagement);
        // The success line is matched exactly, including the leading newline.
        String success = "\n" + main.getString(com.taldavik.delivery.R.string.meg_export_success);
        assertNotNull("the rebuild reports success", findView(main.databaseManagement.dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && success.equals(((TextView) v).getText().toString())));
        return main;
    }

    /** The Rebuild database form filled in and its button pressed. */
    static RecyclingDatabase rebuildForm(MainActivity main, int radio, String name, String server, String database, int port,
            String user, String password) throws Exception {
        // Main → Settings tools → SettingMain → Rebuild database → RecyclingDatabase.
        press(main, main.getString(com.taldavik.delivery.R.string.settings_tools));
        SettingMain settings = started(main, main, SettingMain.class);
        press(settings, settings.getString(com.taldavik.delivery.R.string.rebuild_database));
        RecyclingDatabase form = started(main, settings, RecyclingDatabase.class);
        ((android.widget.RadioButton) form.findViewById(radio)).performClick();
        form.nameEdit.setText(name);
        form.serverEdit.setText(server);
        form.databaseEdit.setText(database);
        form.usernameEdit.setText(user);
        form.passwordEdit.setText(password);
        form.portEdit.setText(Integer.toString(port));
        ((ViewGroup) form.findViewById(com.taldavik.delivery.R.id.layoutRebuildDatabase)).getChildAt(0).performClick();
        return form;
    }

    /** Picks the database named name in the open databases list and opens it; the program starts again. */
    static MainActivity openFromList(MainActivity main, String name) throws Exception {
        ListView list = main.databaseManagement.listView;
        // When several rows have the name, the last match wins, because row is overwritten on each
        // hit.
        int row = -1;
        for (int i = 0; i < main.databaseManagement.adapter.count; i++) {
            if (main.databaseManagement.adapter.entries[i].name.equals(name)) row = i;
        }
        assertTrue("listed: " + name, row >= 0);
        // Clicks the row at most twice, and stops once the dialog closes.
        for (int click = 0; click < 2 && main.databaseManagement.dialog.isShowing(); click++) {
            list.performItemClick(null, row, row);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Opening a database restarts the program, so the process end is simulated and Main is
        // started again.
        forget();
        return startMain();
    }

    /** Logs in as Admin (no password) through the login dialog a server database shows. */
    static void login(MainActivity main, boolean automatically) throws Exception {
        // Waits up to 20 seconds for the dialog, then fails with a message if it never showed.
        waitFor(() -> loginDialog() != null, 20);
        Dialog dialog = loginDialog();
        assertNotNull("the login dialog", dialog);
        ((EditText) dialog.findViewById(com.taldavik.delivery.R.id.editUsername)).setText("Admin");
        ((android.widget.CheckBox) dialog.findViewById(com.taldavik.delivery.R.id.checkLogAutomatically)).setChecked(automatically);
        // Success is judged by the parts appearing within 60 seconds.
        dialog.findViewById(com.taldavik.delivery.R.id.buttonOK).performClick();
        waitFor(() -> !main.parts.isEmpty(), 60);
        assertTrue("the admin sees parts", !main.parts.isEmpty());
    }

    /** Main menu (the menu image) → the row named label. */
    static void menu(MainActivity main, int label) {
        // Opening the menu image shows an AlertDialog, and it is taken as the latest dialog.
        main.findViewById(com.taldavik.delivery.R.id.imageMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = (ListView) findView(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
        String text = main.getString(label);
        // Rows are matched by their adapter item against the label's string; the click passes the
        // row's own view, position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing row fails the test and names the text it looked for.
        throw new AssertionError("menu row " + text);
    }

    /**
     * Searches depth first and tests the view itself before its children, returning the first
     * match or null.
     */
    static View findView(View view, java.util.function.Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Card customers: a new customer saved with the card's add button. */
    static void addCustomer(MainActivity main, String name) throws Exception {
        // Opens CardCustomers from Main and fills both name fields with the same text; saving
        // happens through the imageAdd click.
        press(main, main.getString(com.taldavik.delivery.R.string.card_customers_supplier));
        CardCustomers card = started(main, main, CardCustomers.class);
        card.nameEdit.setText(name);
        card.latinNameEdit.setText(name);
        card.findViewById(com.taldavik.delivery.R.id.imageAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a sync from the main menu and waits for its progress dialog to close. */
    static void sync(MainActivity main, int label) throws Exception {
        menu(main, label);
        // The progress dialog is taken as the latest dialog right after the menu row runs.
        Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing(), 120);
        assertTrue("the sync ended", !progress.isShowing());
    }

    /** Opens the Sync part, lets change tick its boxes, and saves with the screen's close button. */
    static void syncSettings(MainActivity main, java.util.function.Consumer<SettingSync> change) throws Exception {
        press(main, main.getString(com.taldavik.delivery.R.string.sync));
        SettingSync screen = started(main, main, SettingSync.class);
        change.accept(screen);
        // On this screen the imageMenu view is the close button; it asks for confirmation, and the
        // positive button saves. The screen finishing is the sign that the save went through.
        screen.findViewById(com.taldavik.delivery.R.id.imageMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing, 20);
        assertTrue("the settings were saved", screen.isFinishing());
    }

    static int count(arb.mhm.arbsqlserver.ArbDbSQL db, String table, String where) throws Exception {
        // A thin wrapper that lets the lambdas in the tests read counts as one expression.
        return db.getCount(table, where);
    }

    @Test
    public void quickAndFullSyncBetweenServerAndOfflineCopy() throws Exception {
        // The server user carries the process id so parallel runs do not share it; it is granted
        // rights only on SERVER_DB.
        String user = "sync" + ProcessHandle.current().pid();
        mysql("drop database if exists " + SERVER_DB);
        mysql("create database " + SERVER_DB);
        mysql("create or replace user '" + user + "'@'127.0.0.1' identified by 'arb'");
        mysql("grant all on " + SERVER_DB + ".* to '" + user + "'@'127.0.0.1'");
        try {
            // Rebuilds a MySQL-type database on the local server, opens it and logs in with "log
            // in automatically" ticked.
            MainActivity main = rebuild(startMain(), com.taldavik.delivery.R.id.radioMysql, "Server", "127.0.0.1", SERVER_DB, 3306, user);
            main = openFromList(main, "Server");
            login(main, true);
            addCustomer(main, "On server");
            // Reuses PosJobsTest's material helper by handing it this Main.
            PosJobsTest screens = new PosJobsTest();
            screens.main = main;
            screens.addMaterial("Sync tea", "7001", "5");
            // Saves may land late; while the query fails it counts as not yet.
            waitFor(() -> { try { return mysqlCount("select count(*) from " + SERVER_DB + ".Customers where Name = 'On server'") == 1
                    && mysqlCount("select count(*) from " + SERVER_DB + ".Materials where Name = 'Sync tea'") == 1; } catch (Exception e) { return false; } }, 20);
            assertEquals(1, mysqlCount("select count(*) from " + SERVER_DB + ".Customers where Name = 'On server'"));

            // quick sync: the server's customer reaches the offline copy, the server keeps its rows
            sync(main, com.taldavik.delivery.R.string.quick_sync);
            // After a quick sync the offline copy is kept open in syncDb as a SQLite2 database.
            assertNotNull(AppDatabase.syncDb);
            assertEquals(arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL.SQLite2, AppDatabase.syncDb.typeSQL);
            assertEquals(1, count(AppDatabase.syncDb, "Customers", "Name = 'On server'"));
            // Server counts before the offline work, compared after the full sync.
            int accounts = mysqlCount("select count(*) from " + SERVER_DB + ".Accounts");
            int customers = mysqlCount("select count(*) from " + SERVER_DB + ".Customers");
            // Kept so the test can later check that the next sync closed this handle.
            arb.mhm.arbsqlserver.ArbDbSQL quickCopy = AppDatabase.syncDb;

            // with the offline app ticked, a start that cannot reach the server works on the offline copy
            syncSettings(main, screen -> screen.appOfflineCheck.performClick());
            sync(main, com.taldavik.delivery.R.string.sync_all);
            // the next sync opened the offline copy again and closed the one the quick sync left open
            org.junit.Assert.assertThrows(Exception.class, () -> quickCopy.rawQuery("select count(*) from Customers"));
            // Locking the account makes the server refuse the app, so the next start must fall
            // back to the offline copy.
            mysql("alter user '" + user + "'@'127.0.0.1' account lock");
            forget();
            // The in-memory flag is cleared, so the offline mode has to come from what was saved.
            AppOptions.appOffline = false;
            main = startMain();
            // The test reads connection.trusted as true when running on the offline copy.
            assertTrue("offline", AppDatabase.connection.trusted);
            assertEquals(1, count(AppDatabase.localDb, "Customers", "Name = 'On server'"));
            addCustomer(main, "Offline");
            waitFor(() -> { try { return count(AppDatabase.localDb, "Customers", "Name = 'Offline'") == 1; } catch (Exception e) { return false; } }, 20);
            assertEquals(1, count(AppDatabase.localDb, "Customers", "Name = 'Offline'"));
            // a sale on the offline copy
            press(main, main.getString(com.taldavik.delivery.R.string.point_of_sale));
            PosSales sale = started(main, main, PosSales.class);
            // Scanning barcode 7001 adds the material made above, then the sale is saved.
            PosJobsTest.scan(sale, "7001");
            sale.findViewById(com.taldavik.delivery.R.id.butSave).performClick();
            waitFor(() -> { try { return count(AppDatabase.localDb, "Pos", "1 = 1") == 1; } catch (Exception e) { return false; } }, 20);
            // The sale's GUID is kept to look it up on the server after the full sync.
            String saleGuid = AppDatabase.localDb.getValueGuid("Pos", "GUID", "1 = 1");
            // and a sales bill
            press(main, "Sales");
            Bills bill = started(main, main, Bills.class);
            // The bill line uses the material's GUID from the offline copy.
            BillsJobsTest.item(bill, AppDatabase.localDb.getValueGuid("Materials", "GUID", "Name = 'Sync tea'"), "2", "5");
            bill.findViewById(com.taldavik.delivery.R.id.butSave).performClick();
            waitFor(() -> { try { return count(AppDatabase.localDb, "Bills", "1 = 1") == 1; } catch (Exception e) { return false; } }, 20);
            String billGuid = AppDatabase.localDb.getValueGuid("Bills", "GUID", "1 = 1");

            // back on the server, the full sync sends the customer added offline; the server keeps its rows
            mysql("alter user '" + user + "'@'127.0.0.1' account unlock");
            // the login ticked "log in automatically" needs no dialog at the next start
            forget();
            // Cleared in memory, so the automatic login has to come from the login stored earlier.
            AppOptions.loginUserAuto = false;
            main = startMain();
            assertTrue("logged in without the dialog", loginDialog() == null && !main.parts.isEmpty());
            assertTrue("online", !AppDatabase.connection.trusted);
            // Before the full sync the offline customer is not yet on the server.
            assertEquals(0, mysqlCount("select count(*) from " + SERVER_DB + ".Customers where Name = 'Offline'"));
            sync(main, com.taldavik.delivery.R.string.sync_all);
            assertEquals(1, mysqlCount("select count(*) from " + SERVER_DB + ".Customers where Name = 'Offline'"));
            assertEquals(1, mysqlCount("select count(*) from " + SERVER_DB + ".Customers where Name = 'On server'"));
            // the offline sale reaches the server with its line and leaves the offline copy
            assertEquals(1, mysqlCount("select count(*) from " + SERVER_DB + ".Pos where GUID = '" + saleGuid + "'"));
            assertEquals(1, mysqlCount("select count(*) from " + SERVER_DB + ".PosItems where ParentGUID = '" + saleGuid + "'"));
            // After sending, the sale no longer remains in the offline copy.
            assertEquals(0, count(AppDatabase.syncDb, "Pos", "1 = 1"));
            assertEquals(1, mysqlCount("select count(*) from " + SERVER_DB + ".BillItems where ParentGUID = '" + billGuid + "'"));
            // Exactly one customer more than before the offline work, namely the "Offline" one.
            assertEquals(customers + 1, mysqlCount("select count(*) from " + SERVER_DB + ".Customers"));
            assertTrue(mysqlCount("select count(*) from " + SERVER_DB + ".Accounts") > accounts);
        } finally {
            // Runs even when the test fails, so a failed run leaves no database or user behind.
            mysql("drop database if exists " + SERVER_DB);
            mysql("drop user if exists '" + user + "'@'127.0.0.1'");
        }
    }

    /** A new process: nothing of the program's memory is kept but what it stored. */
    static MainActivity restart() throws Exception {
        forget();
        // Clears the embedded-server flag and sets the port to 1433 in memory, so the values Main
        // uses come from the stored settings.
        AppOptions.runServerSQL = false;
        AppOptions.portSQL = 1433;
        return startMain();
    }

    @Test
    public void embeddedServerStartsFromItsSettingAndServesAClient() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed so the app's
        // server can take that port.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MainActivity main = startMain();
        // Ticks the embedded-server option and sets the port, then saves; the server is expected
        // only after restart().
        syncSettings(main, screen -> {
            screen.serverSqlCheck.performClick();
            screen.portSqlEdit.setText(Integer.toString(port));
        });
        main = restart();
        // Held through this name so the finally block can close the server.
        app.main.ServerManager server = main;
        try {
            View button = main.findViewById(com.taldavik.delivery.R.id.imageServer);
            // The server button becomes visible once the server runs, so its visibility is waited
            // on.
            waitFor(() -> button.getVisibility() == View.VISIBLE, 10);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertNotNull("the server runs", main.serverSQL);
            assertEquals(port, main.serverSQL.port);
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The info dialog shows the same port that was configured.
            assertEquals(Integer.toString(port), ((TextView) info.findViewById(com.taldavik.delivery.R.id.textPort)).getText().toString());

            // another device's ClientSQL connection reads and writes the served database
            arb.mhm.arbsqlserver.ArbSQLClass.TConnection con = new arb.mhm.arbsqlserver.ArbSQLClass.TConnection(0);
            // Points a ClientSQL connection at the embedded server on the chosen port, serving the
            // default database.
            con.type = arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL.ClientSQL;
            con.server = "127.0.0.1";
            con.port = port;
            con.database = AppDatabase.DEFAULT_DB;
            // the served database's own user and password (none for the local file) let it in, others not
            con.username = "admin";
            // The user "admin" is refused, while an empty user is let in for the local file.
            assertFalse("a wrong user is refused", new arb.mhm.arbsqlserver.ArbDbSQL(main, con, false).open());
            con.username = "";
            arb.mhm.arbsqlserver.ArbDbSQL client = new arb.mhm.arbsqlserver.ArbDbSQL(main, con, false);
            assertTrue("the client connects", client.open());
            // The client and the app see the same Users count, so both read the same data.
            assertEquals(AppDatabase.localDb.getCount("Users"), client.getCount("Users"));
            // A row written through the client appears in the app's local database.
            client.execSQL("insert into Notes (GUID, Number, Code, Name, LatinName) values ('5A0E2C1B-0000-4000-8000-00000000B001', 90, '90', 'From client', 'From client')");
            assertEquals(1, AppDatabase.localDb.getCount("Notes", "Name = 'From client'"));
            client.close();
        } finally {
            // Closes the server even when an assertion failed, so the port is freed.
            if (server.serverSQL != null) server.serverSQL.close();
        }
    }

    @Test
    public void webDatabaseFromRebuildLogsInAndSavesACustomer() throws Exception {
        String db = "syncjobs_web_" + ProcessHandle.current().pid();
        mysql("drop database if exists " + db);
        mysql("create database " + db);
        // Starts the URL service over the local MySQL with a temporary directory; start(0) returns
        // the port it actually took, and the rebuild form then uses that port.
        arbsqlurl.ArbSQLUrlService service = new arbsqlurl.ArbSQLUrlService("jdbc:mysql://127.0.0.1:3306/",
                java.nio.file.Files.createTempDirectory("web").toFile());
        int port = service.start(0);
        try {
            MainActivity main = rebuild(startMain(), com.taldavik.delivery.R.id.radioWeb, "Web", "127.0.0.1", db, port);
            main = openFromList(main, "Web");
            // Logs in without ticking automatic login.
            login(main, false);
            addCustomer(main, "On web");
            // The customer saved through the web database must show up in MySQL.
            waitFor(() -> { try { return mysqlCount("select count(*) from " + db + ".Customers where Name = 'On web'") == 1; } catch (Exception e) { return false; } }, 20);
            assertEquals(1, mysqlCount("select count(*) from " + db + ".Customers where Name = 'On web'"));
        } finally {
            // Stops the service before dropping the database.
            service.stop();
            mysql("drop database if exists " + db);
        }
    }

    @Test
    public void secondLocalDatabaseFromRebuildAndBackToTheDefault() throws Exception {
        // A SQLite rebuild needs no server, database or port, so they are passed empty and 0.
        MainActivity main = rebuild(startMain(), com.taldavik.delivery.R.id.radioSqlite, "Second", "", "", 0);
        main = openFromList(main, "Second");
        assertEquals("Second", AppDatabase.databaseName);
        assertTrue("the admin logs in on it", !main.parts.isEmpty());
        // The new local database has type SQLite2 and contains users, so the admin can log in.
        assertEquals(arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL.SQLite2, AppDatabase.localDb.typeSQL);
        assertTrue("the copy has the users", AppDatabase.localDb.getCount("Users") > 0);

        // the choice is kept when the program starts again
        forget();
        // Cleared in memory, so the selected database must come from storage.
        AppOptions.indexSelectDB = -1;
        main = startMain();
        assertEquals("Second", AppDatabase.databaseName);

        // the list a rebuild shows (Databases management in the menu is for licensed copies)
        // switches back to the default database
        main = rebuild(main, com.taldavik.delivery.R.id.radioSqlite, "Third", "", "", 0);
        main = openFromList(main, AppDatabase.DEFAULT_DB);
        assertEquals(AppDatabase.DEFAULT_DB, AppDatabase.databaseName);
    }

    @Test
    public void recycleBalancesCopiesTheAssembledMaterials() throws Exception {
        MainActivity main = startMain();
        press(main, main.getString(com.taldavik.delivery.R.string.settings_tools));
        SettingMain settings = started(main, main, SettingMain.class);
        // Recycle balances opens the same RecyclingDatabase form as a rebuild.
        press(settings, settings.getString(com.taldavik.delivery.R.string.recycle_balances));
        RecyclingDatabase form = started(main, settings, RecyclingDatabase.class);
        ((android.widget.RadioButton) form.findViewById(com.taldavik.delivery.R.id.radioSqlite)).performClick();
        form.nameEdit.setText("Next year");
        // Cleared first, so only errors from this run are checked.
        arb.mhm.arbstandard.ArbGlobal.messageError = "";
        ((ViewGroup) form.findViewById(com.taldavik.delivery.R.id.layoutRecyclingDatabase)).getChildAt(0).performClick();
        Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing(), 120);
        assertTrue("recycled", form.exportOk);
        // The error text itself is the assertion message, so a failure shows what went wrong.
        assertTrue(arb.mhm.arbstandard.ArbGlobal.messageError, !arb.mhm.arbstandard.ArbGlobal.messageError.contains("Acc351"));
    }

    @Test
    public void databaseThatDoesNotOpenLeavesNoRow() throws Exception {
        MainActivity main = startMain();
        // Counts the rows of the db table before the two failing attempts.
        int rows = AppDatabase.settingsDb.getCount("db");
        // A wrong password for MySQL, then an MSSQL server on port 1; each form's progress is
        // waited on before the next one.
        rebuildForm(main, com.taldavik.delivery.R.id.radioMysql, "Wrong password", "127.0.0.1", "arbtest", 3306, "arb", "wrong");
        Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing(), 60);
        rebuildForm(main, com.taldavik.delivery.R.id.radioMSSQL, "No server", "127.0.0.1", "none", 1, "arb", "arb");
        Dialog progress2 = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> !progress2.isShowing(), 120);
        // Neither failed attempt may add a row to the db table.
        assertEquals(rows, AppDatabase.settingsDb.getCount("db"));
    }
}
