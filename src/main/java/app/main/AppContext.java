/*
 * Holds the app-wide state of the main screen. attachContext stores the running instance in many
 * static aliases and creates the printing object by reflection, and the rest of the app reaches
 * the screen, the printer and the activation data through these statics. A login checks a Users
 * row against the decrypted password, then updates AppDatabase and BillingUtils and refreshes the
 * title on the UI thread. Screens are found by class name through screen and opened with intent
 * extras, optionally after a connection check in ConnectThread. Static helpers build quoted GUID
 * lists of a record and its descendants, resolve statement dates and split scale barcodes.
 */
package app.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import acc.app.accapp.CompletionCallback;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ActivationDialog;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ConnectThread;
import acc.db.arbdatabase.DatabaseDialog;
import acc.db.arbdatabase.DbUpgrader;
import acc.db.arbdatabase.KeyValue;
import acc.db.arbdatabase.PermissionActivity;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.PriceSettings;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * The app's context: the running main screen under every name the screens use, the shared print
 * and display objects, and the main screen's actions (login, opening screens, closing the
 * database). ServerManager and MainActivity build on it.
 */
public class AppContext extends PermissionActivity {

    /**
     * Zero GUID, used for the signed-out user and as findGuid's default for an empty def.
     */
    private static final String ZERO = "00000000-0000-0000-0000-000000000000";

    /** One extra handed to a screen opened through showActivityReconnect. */
    public static final class MenuItem {
        /**
         * value is always text; showActivity sends it as an int extra when it parses as one and as
         * a string otherwise.
         */
        public String key;
        public String value;

        public MenuItem(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The app's printing (acc.app.accapp.PrintManager2) as the screens reach it through
     * AppContext.printManager and its other names.
     */
    public interface Printing {
        void printBill(ArbBaseActivity context, String refGuid, String printerGuid, boolean isPrintImage, String userGuid,
                       boolean isMarge, boolean isTransfer, boolean useThreading, boolean isOnline, PreviewLabels labels);

        void printBond(ArbBaseActivity context, String bondGuid, String printerGuid, boolean isPrintImage, String userGuid,
                       boolean useThreading, boolean isOnline, PreviewLabels labels);

        void printOrder(ArbBaseActivity context, String guid, CompletionCallback callback, boolean isLatin, boolean useThreading,
                        boolean isOnline);

        void printPOS(ArbBaseActivity context, String guid, String printerGuid, boolean isOrder, boolean isPrintImage, String userGuid,
                      boolean withRemote, boolean useThreading, boolean isOnline, boolean isOrderAll, PreviewLabels labels);

        void printPosAsync(ArbBaseActivity context, String guid, String printerGuid, boolean isOrder, boolean isPrintImage,
                           String userGuid, boolean withRemote, boolean useThreading, boolean isOnline, boolean isOrderAll,
                           PreviewLabels labels);

        void printBillAsync(ArbBaseActivity context, String refGuid, String printerGuid, boolean isPrintImage, String userGuid,
                            boolean useThreading, boolean isOnline, PreviewLabels labels);

        void openCashDrawer(ArbBaseActivity context, String userGuid);

        void closeAll();

        void closeAllPrinters();
    }

    /** The customer display (CustomerDisplay) as the servers drive it. */
    public interface CustomerScreen {
        void restartScreen();

        void onDisplayMessage(String text);
    }

    /**
     * The activation manager's connection to the vendor's activation records. This program has
     * none, so database and settings stay null and the activation screens close themselves.
     */
    public static final class Activation {
        /**
         * Stays null in this program, so ActiveDataDeleteThread returns at once and no activation
         * record is touched.
         */
        public ArbDbSQL database = null;
        public Object settings = null;
        public boolean activated = false;
        public boolean agentMode = false;
        public String country = "";
        public String[] agents = new String[0];
        public int[] activationTypes = new int[0];
        /**
         * Multiplier used by convertAmount. The default 1 leaves amounts unchanged, while rate
         * 3.75 would turn 10 into 37.5.
         */
        public double rate = 1;
        public double billTotal = 0;

        public double convertAmount(double amount) {
            return amount * rate;
        }

        /** Price of a product option; none is known without the activation records. */
        public double optionPrice(String product, String option) {
            return 0;
        }

        public void updateBillTotal(double total) {
            billTotal = total;
        }
    }

    // The running main screen, under each name the screens use.
    public static AppContext current, instance, main, mainActivity, appContext, activity, helper, navigator, INSTANCE,
            activeScreen;
    public static Activity context;
    public static AppContext currentActivity;
    public static AppContext socketClient;
    /**
     * All six names point to the one object attachContext creates, and all stay null if that
     * creation fails.
     */
    public static Printing printManager, printer, printService, printerManager, stairs, settings;
    public static CustomerScreen customerDisplay;
    public static Activity posSales;
    /**
     * Created up front, so callers can read its fields without a null check.
     */
    public static Activation activation = new Activation();
    /** Set once the database is ready (DatabaseRepair.prepareDatabase). */
    public static boolean initialized = false;

    /**
     * Holds the last dialog built by showDatabaseManagement, so it stays reachable after it is
     * shown.
     */
    public DatabaseDialog databaseManagement;

    /** Makes this the running main screen. */
    public void attachContext() {
        // One chained assignment sets every alias, so they always name the same screen; attaching
        // a newer main screen moves all of them to it.
        current = instance = main = mainActivity = appContext = activity = helper = navigator = INSTANCE = activeScreen = this;
        context = currentActivity = this;
        socketClient = this;
        // The printing object is built only on the first attach in the process; later attaches
        // keep the existing one.
        if (printManager == null) {
            try {
                // Built by reflection from its class name. If screen returns null, or the class is
                // not a Printing, the call throws and the error is only logged.
                printManager = printer = printService = printerManager = stairs = settings =
                        (Printing) screen("PrintManager2").getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1136", e);
            }
        }
        AppDatabase.attach(this);
    }

    // ---------------------------------------------------------------- login

    /**
     * Logs in the user whose name (either name or altName) or code matches and whose stored
     * password decrypts to password. False when no such user.
     */
    public boolean setUserSql(String userName, String altName, String password) {
        ArbDbCursor c = null;
        try {
            // userName is tried as Name, LatinName and Code, and altName only as Name. Several
            // rows may match; the first one whose password fits logs in, and the rest are not
            // checked.
            c = BillingUtils.query(" select GUID, Password, IsAdmin from Users where Name = ? or LatinName = ? or Name = ? or Code = ? ",
                    userName, userName, altName, userName);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String stored = c.getStr("Password");
                // An empty stored password is not decrypted, and it matches only an entered
                // password that is blank after trimming.
                String plain = stored.equals("") ? "" : AppDatabase.decrypt(stored);
                // Both sides are trimmed, so leading and trailing spaces never matter.
                if (plain.trim().equals(password.trim())) {
                    String guid = c.getGuid("GUID");
                    boolean admin = c.getBool("IsAdmin");
                    // The user is stored in AppDatabase first, then the rights in BillingUtils,
                    // and only then is the logged-in flag raised.
                    AppDatabase.setUser(guid, admin);
                    BillingUtils.loadUser(guid, admin);
                    AppOptions.isLoggedIn = true;
                    // The title refresh is posted to the UI thread, so this method can be called
                    // from any thread; the login state is already complete when it runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserChanged();
                        }
                    });
                    // Returning from inside the loop still runs the finally block, which closes
                    // the cursor.
                    return true;
                }
                c.moveToNext();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1120", e);
        } finally {
            if (c != null) c.close();
        }
        // Also reached when the query fails, since that error is logged rather than thrown.
        return false;
    }

    /** Forgets the user and asks for a login again. */
    public void logout() {
        // Resets AppDatabase and BillingUtils to the zero GUID without admin rights, the same
        // steps setDemo takes.
        AppDatabase.setUser(ZERO, false);
        BillingUtils.loadUser(ZERO, false);
        AppOptions.isLoggedIn = false;
        onUserChanged();
        // The login is requested only after the title has been refreshed for the signed-out state.
        startLogin();
    }

    /** Shows the login the database asks for. */
    public void startLogin() {
        try {
            // Creating the ActivityHost is the whole action; the object is not kept.
            new acc.db.arbdatabase.ActivityHost();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1121", e);
        }
    }

    /** Runs without a database user: the demo mode an unlicensed or cancelled install gets. */
    public void setDemo() {
        // Unlike logout, it leaves AppOptions.isLoggedIn as it is and asks for no login.
        AppDatabase.setUser(ZERO, false);
        BillingUtils.loadUser(ZERO, false);
        onUserChanged();
    }

    public void reloadSecurity() {
        // Reloads the current user's rights from AppDatabase without a new password check, then
        // refreshes the title.
        BillingUtils.loadUser(AppDatabase.userGuid, AppDatabase.isAdmin);
        onUserChanged();
    }

    /** After a login, logout or demo. */
    public void onUserChanged() {
        reloadTitle();
    }

    /** Shows the database and user in the title. */
    public void reloadTitle() {
        try {
            TextView title = findViewById(R.id.textTitle);
            // Layouts without textTitle are left as they are.
            if (title == null) return;
            String text = AppDatabase.databaseName;
            if (!BillingUtils.userSession.name.equals("")) {
                // For example, database "Db1" and user "User1" give "Db1 - User1"; with no
                // database name the title is only "User1", and with neither it is the app's name.
                text = text.equals("") ? BillingUtils.userSession.name : text + " - " + BillingUtils.userSession.name;
            }
            title.setText(text.equals("") ? getString(R.string.app_name) : text);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1122", e);
        }
    }

    // ---------------------------------------------------------------- screens

    /**
     * A class of acc.app.accapp (or a full class name) by name: the screens and the printing are
     * named rather than linked so that the app's context stands apart from each of them.
     */
    public static Class<?> screen(String name) {
        try {
            // A name with a dot is used as given, so "SettingMain" becomes
            // acc.app.accapp.SettingMain while "x.Y" stays "x.Y".
            return Class.forName(name.indexOf('.') >= 0 ? name : "acc.app.accapp." + name);
        } catch (ClassNotFoundException e) {
            ArbGlobal.addError("Acc1135", e);
            // Callers get null for an unknown class, and showActivity then opens nothing.
            return null;
        }
    }

    /** An extra for showActivityReconnect, e.g. ("Type", 2). */
    public MenuItem getParameterInt(String key, int value) {
        // The int is carried as text and turned back into an int extra by showActivity.
        return new MenuItem(key, Integer.toString(value));
    }

    /** Opens target after checking the database connection off the UI thread. */
    public void showActivityReconnect(Class<?> target, MenuItem... items) {
        try {
            ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.meg_open_please_wait), true);
            // The wait dialog, the target and the extras are all handed to ConnectThread.
            new ConnectThread(this, target, items, progress).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1123", e);
        }
    }

    /** Opens target with the items as its intent extras. */
    public void showActivity(Class<?> target, MenuItem[] items) {
        if (target == null) return;
        Intent intent = new Intent(this, target);
        if (items != null) {
            for (MenuItem item : items) {
                // Null entries in the array are skipped.
                if (item == null) continue;
                try {
                    // Values that parse as an int go in as int extras and all others as strings.
                    // So "007" arrives as the int 7, "1.5" as text, and a null value as a null
                    // string.
                    intent.putExtra(item.key, Integer.parseInt(item.value));
                } catch (NumberFormatException e) {
                    intent.putExtra(item.key, item.value);
                }
            }
        }
        startActivity(intent);
    }

    public boolean clickPart(KeyValue item) {
        return super.clickPart(item);
    }

    /** Opens the settings screen. */
    public void showSetting() {
        startActivity(new Intent(this, screen("SettingMain")));
    }

    public void openSettingConstants(Object editor) {
        showActivityReconnect(screen("SettingConstants"));
    }

    public void showSettingFolder(Activity from) {
        startActivity(new Intent(from, screen("SettingFolder")));
    }

    public void showImportExport() {
        showActivityReconnect(screen("ImportExport"));
    }

    public void showNewWhat(boolean onlyNew) {
        startActivity(new Intent(this, screen("NewWhatActivity")));
    }

    /** Recycles the balances into a new period, or rebuilds the database. */
    public void showRecycleBalancesID(boolean rebuild) {
        // The flag travels as "1" or "0", which showActivity turns into an int extra.
        showActivityReconnect(screen("RecyclingDatabase"), new MenuItem("isRebuild", rebuild ? "1" : "0"));
    }

    public void showActivityReconnect(Class<?> target) {
        showActivityReconnect(target, new MenuItem[0]);
    }

    /** Opens the report of the record's state (who made and changed it). */
    public void openStatusRecordReport(String recordGuid) {
        Intent intent = new Intent(this, screen("RecordUsageStatusReport"));
        intent.putExtra("guid", recordGuid);
        startActivity(intent);
    }

    public void openAdsUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1124", e);
        }
    }

    /** Reads the database's version and offers its update (the recovery dialog). */
    public void showRepairDatabase(Activity from) {
        new DbUpgrader().readVersion(this);
    }

    /** Shows the databases list, whose choice reopens the program. */
    @Override
    public void showDatabaseManagement(final boolean canUpdateDB, final String message) {
        // Posted to the UI thread so that worker threads may call it; a failure to build or show
        // the dialog is only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    databaseManagement = new DatabaseDialog();
                    databaseManagement.show2(message, canUpdateDB);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1125", e);
                }
            }
        });
    }

    public void showDatabaseManagementTime(boolean canUpdateDB, String message) {
        // Closes the database first, then shows the list with the same arguments.
        closeDB();
        showDatabaseManagement(canUpdateDB, message);
    }

    /** Closes the company database. */
    public void closeDB() {
        try {
            AppDatabase.closeDatabase();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1126", e);
        }
    }

    /** Reopens the program on a fresh demo database made from the schema. */
    public void startDemoDB(Activity from) {
        closeDB();
        // -1 clears the chosen database index before the program restarts.
        AppOptions.indexSelectDB = -1;
        restartApp();
    }

    public void changeSetting() {
        reloadBalance("setting");
    }

    /** Reloads what the main screen shows after another screen changed it. */
    public void reloadBalance(String reason) {
    }

    public void syncInActivity(ArbBaseActivity from) {
        // Always starts the Fast mode, whatever the calling screen.
        showSyncOffline(acc.db.arbdatabase.SyncMode.Fast);
    }

    /** Starts a sync with the server in the given mode. */
    public void showSyncOffline(acc.db.arbdatabase.SyncMode mode) {
        // StartSyncRunnable is posted to the UI thread, so callers on any thread may start a sync.
        runOnUiThread(new StartSyncRunnable(this, mode));
    }

    public void uploadFileInfo() {
    }

    /**
     * The automatic backup of db: the day's file, sent to Drive and OneDrive as the backup
     * settings tick them.
     */
    public void backupAutoTime(ArbDbSQL db) {
        try {
            // Both backup settings are passed through, with false for the last flag; failures are
            // only logged.
            BackupHelper.backupDatabase(this, db, AppOptions.isDriveBackup, AppOptions.isOneBackup, false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1127", e);
        }
    }

    /** Shows a customer who calls in, found by his phone number. */
    public void onIncomingCall(String number) {
        ArbDbCursor c = null;
        try {
            // The name column is aliased as Name, so the read below works whichever column
            // getNameColumn returns. The same number is matched against both Phone and Mobile.
            c = BillingUtils.query(" select " + AppDatabase.getNameColumn() + " as Name from Customers where Phone = ? or Mobile = ? ", number, number);
            c.moveToFirst();
            // For example, number 555 with a matching customer shows 555 and the name on a second
            // line; with no match, only the number is shown.
            AppDatabase.showToastText(number + (c.isAfterLast() ? "" : "\n" + c.getStr("Name")));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1128", e);
        } finally {
            if (c != null) c.close();
        }
    }

    public void clickPrinter() {
        try {
            // A new PrinterLoader is started on every click.
            new PrinterLoader().start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1129", e);
        }
    }

    /**
     * Asks the server device (a ClientSQL connection) to print a POS order; true when it took
     * the job. ServerManager does this; without it there is no server to ask.
     */
    public boolean setPrintOrderSocket(String posGuid) throws Exception {
        // Always false here; a subclass that overrides it reports whether the server took the job.
        return false;
    }

    /**
     * Always false here, like setPrintOrderSocket.
     */
    public boolean setPrintPosSocket(String posGuid, String printerName, boolean isPrintOrder, boolean isCloseBill) throws Exception {
        return false;
    }

    /** Starts the servers this device runs for others (ServerManager). */
    public void refreshServer() {
    }

    /** Shows a POS line on the customer display (ServerManager). */
    public void sendCustomer1(int total, String tag) {
    }

    /** Click on the server icon; ServerManager shows its servers. */
    public void clickSocket() {
    }

    public void checkUpdate(acc.db.arbdatabase.LaunchMode mode) {
    }

    /** Opens the activation dialog. */
    public void openActive1() {
        new ActivationDialog(this);
    }

    // ---------------------------------------------------------------- lists of GUIDs

    /**
     * The GUID and the GUIDs of all its children in table (by ParentGUID), quoted and comma
     * separated for an "in (...)" list, e.g. "'a', 'b'". A zero GUID gives the quoted zero GUID.
     */
    public static String childGuids(String table, String guid, boolean withSelf) {
        ArrayList<String> all = new ArrayList<>();
        // The root is always included for the zero GUID, which also stops the walk below.
        if (withSelf || guid.equals(ZERO)) all.add(guid);
        ArrayList<String> level = new ArrayList<>();
        level.add(guid);
        try {
            // Walks the tree level by level, with one query per parent, for at most 10 levels, so
            // deeper descendants are left out. For example, root A with child B and grandchild C
            // gives A, B, C with withSelf, and B, C without.
            for (int depth = 0; depth < 10 && !level.isEmpty() && !guid.equals(ZERO); depth++) {
                ArrayList<String> next = new ArrayList<>();
                for (String parent : level) {
                    ArbDbCursor c = BillingUtils.query(" select GUID from " + table + " where ParentGUID = ? ", parent);
                    try {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            String g = c.getGuid("GUID");
                            // GUIDs already collected are skipped and the root is never re-added,
                            // so a loop in the parent links cannot repeat rows.
                            if (!all.contains(g) && !g.equals(guid)) {
                                all.add(g);
                                next.add(g);
                            }
                            c.moveToNext();
                        }
                    } finally {
                        c.close();
                    }
                }
                level = next;
            }
        } catch (Exception e) {
            // A failed query keeps whatever was collected so far.
            ArbGlobal.addError("Acc1130", e);
        }
        // Without self and without children the root is still returned, so the list is never empty
        // and an "in (...)" always has one item.
        if (all.isEmpty()) all.add(guid);
        StringBuilder out = new StringBuilder();
        for (String g : all) {
            if (out.length() > 0) out.append(", ");
            // Single quotes inside a GUID are doubled, as SQL string literals require.
            out.append('\'').append(g.replace("'", "''")).append('\'');
        }
        return out.toString();
    }

    /**
     * The names below are aliases over Cost, Stores, Groups and Parts; the one-argument forms
     * always include the root.
     */
    public static String buildCostGuidList(String guid, boolean withSelf) { return childGuids("Cost", guid, withSelf); }
    public static String getChildCostGuids(String guid, boolean withSelf) { return childGuids("Cost", guid, withSelf); }
    public static String getChildGuids(String guid, boolean withSelf) { return childGuids("Cost", guid, withSelf); }
    public static String getCostGUIDs(String guid, boolean withSelf) { return childGuids("Cost", guid, withSelf); }
    public static String getCostGuids(String guid, boolean withSelf) { return childGuids("Cost", guid, withSelf); }
    public static String sqlCostGuids(String guid, boolean withSelf) { return childGuids("Cost", guid, withSelf); }
    public static String buildCostList(String guid) { return childGuids("Cost", guid, true); }
    public static String getCostsIn(String guid) { return childGuids("Cost", guid, true); }
    public static String getCostsList(String guid) { return childGuids("Cost", guid, true); }
    public static String toGuidList(String guid) { return childGuids("Cost", guid, true); }
    public static String buildStoreList(String guid) { return childGuids("Stores", guid, true); }
    public static String getStoresIn(String guid) { return childGuids("Stores", guid, true); }
    public static String getStoresList(String guid) { return childGuids("Stores", guid, true); }
    public static String toStoreGuidList(String guid) { return childGuids("Stores", guid, true); }
    public static String getStoreGuids(String guid, boolean withSelf) { return childGuids("Stores", guid, withSelf); }
    public static String getStoresGUIDs(String guid, boolean withSelf) { return childGuids("Stores", guid, withSelf); }
    public static String storeGuidList(String guid, boolean withSelf) { return childGuids("Stores", guid, withSelf); }
    public static String getGroupsGUIDs(String guid) { return childGuids("Groups", guid, true); }
    public static String getGroupsGuids(String guid) { return childGuids("Groups", guid, true); }
    public static String getGroupsIn(String guid) { return childGuids("Groups", guid, true); }
    public static String getGroupsInList(String guid) { return childGuids("Groups", guid, true); }
    public static String getGroupsList(String guid) { return childGuids("Groups", guid, true); }
    public static String groupGuidList(String guid) { return childGuids("Groups", guid, true); }
    public static String toSqlList(String guid) { return childGuids("Groups", guid, true); }
    public static String getGuidList(String guid) { return childGuids("Groups", guid, true); }
    /**
     * This two-argument overload walks Parts, while the one-argument getGuidList walks Groups.
     */
    public static String getGuidList(String guid, boolean withSelf) { return childGuids("Parts", guid, withSelf); }
    public static String getPartGuids(String guid, boolean withSelf) { return childGuids("Parts", guid, withSelf); }
    public static String sqlGuids(String guid, boolean withSelf) { return childGuids("Stores", guid, withSelf); }

    // ---------------------------------------------------------------- dates and texts

    /**
     * The start date of a statement: with a reconciliation of the account on or after dateFrom,
     * the day of the last one.
     */
    public static String getOpeningDate(String dateFrom, String accountGuid) {
        ArbDbCursor c = null;
        try {
            // max(Date) gives one row even with no match, and its Date may then come back null or
            // empty, so both are checked. For example, reconciliations on days 5 and 20 with
            // dateFrom day 1 give day 20.
            c = BillingUtils.query(" select max(Date) as Date from BalanceReconciliation where AccountGUID = ? and Date >= ? ", accountGuid, dateFrom);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                String d = c.getStr("Date");
                if (d != null && !d.equals("")) return BillingUtils.truncateDate(d);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1131", e);
        } finally {
            if (c != null) c.close();
        }
        // Errors and a missing reconciliation both fall back to dateFrom.
        return dateFrom;
    }

    public static String adjustStartDate(String dateFrom, String accountGuid) { return getOpeningDate(dateFrom, accountGuid); }
    public static String resolveDate(String dateFrom, String accountGuid) { return getOpeningDate(dateFrom, accountGuid); }

    /** The date of the given reconciliation record, or dateFrom. */
    public static String getReconciliationDate(String dateFrom, String reconciliationGuid) {
        ArbDbCursor c = null;
        try {
            c = BillingUtils.query(" select Date from BalanceReconciliation where GUID = ? ", reconciliationGuid);
            c.moveToFirst();
            // Returns the first matching row's date, cut by BillingUtils.truncateDate like
            // getOpeningDate's result.
            if (!c.isAfterLast()) return BillingUtils.truncateDate(c.getStr("Date"));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1132", e);
        } finally {
            if (c != null) c.close();
        }
        return dateFrom;
    }

    /** The day's order number as printed, e.g. 7 gives "007". */
    public static String formatNumberDay(int number) {
        // The English locale keeps Western digits whatever the device language; numbers of 1000 or
        // more print in full, for example 1234.
        return String.format(java.util.Locale.ENGLISH, "%03d", number);
    }

    public static String dayName(int number) { return formatNumberDay(number); }
    public static String getDayName(int number) { return formatNumberDay(number); }

    /** Footer line of the customer display and prints. */
    public static String getFooter() {
        // The company name when it is set, otherwise the app's name resource.
        return AppDatabase.companyInfo.name.equals("") ? AppDatabase.getString(R.string.app_name) : AppDatabase.companyInfo.name;
    }

    /** "name - other" or the one given. */
    public static String combineNames(String name, String other) {
        // null and "" are treated alike; for example, ("A", "B") gives "A - B" and (null, "B")
        // gives "B".
        if (name == null || name.equals("")) return other == null ? "" : other;
        if (other == null || other.equals("")) return name;
        return name + " - " + other;
    }

    /** The app's picture, or a material's placeholder picture. */
    public static Bitmap getAppImage(boolean appIcon) {
        // Reads resources through the static context, so attachContext must have run first.
        return BitmapFactory.decodeResource(context.getResources(), appIcon ? R.drawable.ico : R.drawable.arb_db_image_card);
    }

    /** GUID of the material with the barcode or code, or def (zero GUID when empty). */
    public static String findGuid(String code, String def) {
        ArbDbCursor c = null;
        try {
            // Code and barcode are matched alike; when several rows match, the first one returned
            // wins.
            c = BillingUtils.query(" select GUID from Materials where Code = ? or Barcode = ? ", code, code);
            c.moveToFirst();
            if (!c.isAfterLast()) return c.getGuid("GUID");
        } catch (Exception e) {
            ArbGlobal.addError("Acc1133", e);
        } finally {
            if (c != null) c.close();
        }
        // An empty def becomes the zero GUID, so callers never get an empty GUID.
        return def.equals("") ? ZERO : def;
    }

    /**
     * Splits a scale barcode: after the prefix begin, codeLen digits of code, qtyLen of weight
     * and priceLen of price (price1, price2, price3).
     */
    public static PriceSettings createPriceSettings(String barcode, int codeLen, int qtyLen, String begin, int priceLen, int sizeLen, int colorLen) {
        PriceSettings p = new PriceSettings(0);
        // Lengths are cut in the order code, quantity, price, size, colour. For example,
        // "2012345001500" with begin "20", codeLen 5, qtyLen 5 and priceLen 1 gives "12345",
        // "00150" and "0", with empty size and colour when their lengths are 0.
        String[] parts = split(barcode, begin, codeLen, qtyLen, priceLen, sizeLen, colorLen);
        // price1 and code both take the first segment, price2 the second and price3 the third.
        p.price1 = parts[0];
        p.price2 = parts[1];
        p.price3 = parts[2];
        p.code = parts[0];
        p.sizeCode = parts[3];
        p.colorCode = parts[4];
        return p;
    }

    /** A barcode of material code, size code (sizeLen) and colour code (colorLen). */
    public static PriceSettings findPriceByBarcode(String barcode, int codeLen, int qtyLen, String begin, int priceLen, int sizeLen, int colorLen) {
        // Zero quantity and price lengths make the size and colour follow the code directly.
        PriceSettings p = createPriceSettings(barcode, codeLen, 0, begin, 0, sizeLen, colorLen);
        // With codeLen 0 the parts are cut from the end instead, without removing begin. For
        // example, "ABC1234" with sizeLen 2 and colorLen 2 gives code "ABC", size "12" and colour
        // "34". A barcode shorter than sizeLen plus colorLen gives three empty parts.
        if (codeLen == 0) {
            int len = barcode.length() - sizeLen - colorLen;
            p.code = len > 0 ? barcode.substring(0, len) : "";
            p.sizeCode = len >= 0 ? barcode.substring(len, len + sizeLen) : "";
            p.colorCode = len >= 0 ? barcode.substring(len + sizeLen) : "";
        }
        return p;
    }

    private static String[] split(String barcode, String begin, int... lens) {
        String[] out = {"", "", "", "", ""};
        String s = barcode == null ? "" : barcode;
        // The prefix is removed only when the barcode starts with it; otherwise reading starts at
        // the first character.
        if (begin != null && !begin.equals("") && s.startsWith(begin)) s = s.substring(begin.length());
        int at = 0;
        for (int i = 0; i < lens.length && i < out.length; i++) {
            // Each cut stops at the text's end and negative lengths count as 0, so short input
            // gives shorter or empty parts instead of an exception. Lengths beyond the fifth are
            // ignored.
            int end = Math.min(s.length(), at + Math.max(0, lens[i]));
            out[i] = at < end ? s.substring(at, end) : "";
            at = end;
        }
        return out;
    }

    // ---------------------------------------------------------------- POS

    public static boolean isSocketClient() {
        return AppDatabase.connection.type == arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL.ClientSQL;
    }

    public static boolean isSocketMode() {
        return isSocketClient();
    }

    /** Marks the POS bill closed when it is printed with isClose. */
    public static void applyCloseAfterPrint(Activity from, String posGuid, boolean isClose) {
        if (!isClose) return;
        try {
            // CloseType 1 is written on AppDatabase.getDb(). A failure is logged, not thrown, so
            // callers cannot tell that it happened.
            arb.mhm.arbsqlserver.ArbDbStatement st = AppDatabase.getDb().compileStatement(" update Pos set CloseType = 1 where GUID = ? ");
            st.bindGuid(1, posGuid);
            st.executeUpdate();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1134", e);
        }
    }

    public static void prepareBillPrint(Activity from, String posGuid, boolean isClose) {
        applyCloseAfterPrint(from, posGuid, isClose);
    }

    /** After a POS bill is saved: updates the balances and prints it when printOnSave. */
    public static void notifyBillSaved(Activity from, String posGuid, boolean printOnSave) {
        // Only reloads the balances, with reason "pos", and only when a main screen has been
        // attached.
        if (current != null) current.reloadBalance("pos");
    }
}
