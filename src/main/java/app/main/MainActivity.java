/*
 * Builds the main screen. onCreate sets the edition from the package name before anything else,
 * opens the local database, and then either starts the login or shows database management. Each
 * onUserChanged rebuilds the part list through buildParts, which checks per-button permissions
 * (BillingUtils.canView) and the edition (mode) and groups the buttons into sections. showParts
 * draws them, and clickPart finds the pressed Part by id() and opens its screen with its extras,
 * while setFavMain swaps the sections for the user's favourites read from table Fav. The screen
 * also sums today's POS totals, records the location on a timer and starts update checks, each on
 * a background thread.
 */
package app.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.KeyValue;
import acc.db.arbdatabase.LocationHelper;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The main screen: opens (or creates) the local database, asks for the login, then shows the parts
 * the user may use, each button opening its screen, and the quick balances. The editions' Main
 * classes are this screen; the edition (BillingUtils.accountMode) comes from their package.
 */
public class MainActivity extends ServerManager {

    /** A part button: the permission key it is shown for, its label and the screen it opens. */
    public static final class Part {
        public final String key;
        public final String label;
        public final String screen;
        /**
         * Name and value pairs passed to the opened screen, such as PatternsGUID for pattern
         * buttons.
         */
        public final MenuItem[] extras;

        public Part(String key, String label, String screen, MenuItem... extras) {
            this.key = key;
            this.label = label;
            this.screen = screen;
            this.extras = extras;
        }

        /** The button's key: permission key and screen, kept in Fav.ButGUID for a favourite. */
        public String id() {
            // Key and screen together keep apart buttons that share a permission key, for example
            // "state_table@MapTable" and "state_table@MapDelivery".
            return key + "@" + screen;
        }
    }

    /** Every button shown, by key; section titles in order with their buttons. */
    public final ArrayList<Part> parts = new ArrayList<>();
    /**
     * sections and sectionParts are parallel: the title at index i belongs to the list at index i.
     */
    public final ArrayList<String> sections = new ArrayList<>();
    public final ArrayList<ArrayList<Part>> sectionParts = new ArrayList<>();

    public MainActivity() {
        // Flags of the ServerManager base, set in the constructor so they already hold when
        // onCreate runs.
        isMainActivity = true;
        isEnableFAV = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, so the base and everything after it see the edition of
        // this package.
        BillingUtils.setAccountMode(BillingUtils.modeOfPackage(getClass().getPackage().getName()));
        super.onCreate(savedInstanceState);
        // Also called in onResume, so it runs again each time this screen comes back to the front.
        attachContext();
        setContentView(R.layout.main_activity);
        try {
            findViewById(R.id.imageMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MainMenu().execute(MainActivity.this, v);
                }
            });
            findViewById(R.id.imageServer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSocket();
                }
            });
            setLayoutMainLang();
            reloadTitle();
            // If initialize returns false, database management is shown instead of the login, and
            // AppContext.initialized stays unset.
            if (AppDatabase.initialize(this)) {
                AppContext.initialized = true;
                // The title is reloaded a second time now that the database is open.
                reloadTitle();
                refreshServer();
                startLogin();
            } else {
                showDatabaseManagement(false, "");
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1140", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachContext();
    }

    /** Exit of the main menu: closes the program. */
    @Override
    public boolean quit() {
        // Always reports the exit as handled.
        closeAll();
        return true;
    }

    // ---------------------------------------------------------------- user

    /** After a login, logout or demo: the automatic backup when ticked, the parts and balances of the user. */
    @Override
    public void onUserChanged() {
        super.onUserChanged();
        try {
            if (!AppDatabase.userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // The user's settings are reloaded first, so autoBackupEnabled is read after the
                // reload.
                SettingsActivity.reloadUserSettings();
                if (SettingsActivity.autoBackupEnabled) backupAutoTime(AppDatabase.getDatabase());
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1141", e);
        }
        // The parts and balances are rebuilt on every user change, including when userGuid is the
        // all-zero GUID; in that case buildParts adds no section.
        buildParts();
        reloadBalance("login");
        // startShown lets showStart run only once per activity instance, at the first user change
        // with a non-zero userGuid.
        if (!startShown && !AppDatabase.userGuid.equals("00000000-0000-0000-0000-000000000000")) {
            startShown = true;
            showStart();
        }
    }

    /** The help or the reopened screen is shown once a start, after the first login. */
    private boolean startShown;

    /**
     * At the first start the help over the main screen (its menu, Active and style); at a later one
     * the subprogram screen last opened (AppOptions.indexRunActivity: 0 customer screen, 1 display
     * screen, 2 role system).
     */
    private void showStart() {
        try {
            if (AppOptions.startHelp) {
                // startHelp is cleared and saved before the help opens, so the help appears only
                // once even if the app stops while it is open.
                AppOptions.startHelp = false;
                AppOptions.saveSettingsNow();
                startActivity(new Intent(this, screen("HelpActivity")));
            } else if (AppOptions.indexRunActivity >= 0 && AppOptions.indexRunActivity <= 2) {
                // Index 0 opens PosDisplay, 1 RoleSystemScreen and 2 RoleSystem; any other value
                // opens nothing.
                String[] screens = {"PosDisplay", "RoleSystemScreen", "RoleSystem"};
                startActivity(new Intent(this, screen(screens[AppOptions.indexRunActivity])));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1139", e);
        }
    }

    @Override
    public void reloadBalance(String reason) {
        try {
            // Skipped when no database is open; BalanceLoaderThread does the queries off the UI
            // thread. The reason argument is not used here.
            if (AppDatabase.getDb() != null) new BalanceLoaderThread(this).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1142", e);
        }
    }

    /** Today's POS sales total of the user. */
    public double getBalancePOS() throws Exception {
        // Rows marked IsRecycleBin are left out of the total.
        return sumToday(" select sum(TotalFinal) as Total from Pos where Date = ? and UserGUID = ? and IsRecycleBin = 0 ");
    }

    /** Today's POS bonds of the user: received less paid. */
    public double getBalanceBondsPOS() throws Exception {
        // Summed per row, so one bond with debit 100 and another with credit 30 give 70.
        return sumToday(" select sum(Debit - Credit) as Total from PosBonds where Date = ? and UserGUID = ? and IsRecycleBin = 0 ");
    }

    private double sumToday(String sql) throws Exception {
        // The two placeholders take, in order, today's date as truncateDate returns it and the
        // current userGuid.
        ArbDbCursor c = BillingUtils.query(sql, BillingUtils.truncateDate(AppDatabase.getDateTimeNow()), AppDatabase.userGuid);
        try {
            c.moveToFirst();
            // An empty cursor gives 0.
            return c.isAfterLast() ? 0 : c.getDouble("Total");
        } finally {
            // The cursor is closed even when reading fails; the exception still goes to the
            // caller.
            c.close();
        }
    }

    /** Looks for a newer version of the program (UpdateChecker) off the UI thread. */
    @Override
    public void checkUpdate(acc.db.arbdatabase.LaunchMode mode) {
        // The check runs on a SyncThread2 that is given this activity and the launch mode.
        new SyncThread2(new UpdateChecker(), this, mode).start();
    }

    // ---------------------------------------------------------------- location

    /** Minutes between two records of the user's location. */
    public static int locationMinutes = 5;
    /**
     * Last fix reported by LocationHelper; it is null until the first one arrives, and
     * saveLocation does nothing while it is null.
     */
    public ArbClass.ArbTLocation lastLocation;

    /** Asks for the current location and records it again after locationMinutes. */
    public void startLocation() {
        try {
            LocationHelper helper = new LocationHelper();
            helper.listener = new LocationHelper.OnLocationListener() {
                @Override
                public void onLocation(ArbClass.ArbTLocation location) {
                    lastLocation = location;
                }
            };
            helper.start(this);
            // The delay is minutes times 60000 ms, so 5 gives 300000. A new Timer is made on every
            // call, and a Handler bound to the main looper is passed to LocationTimerTask.
            new Timer().schedule(new LocationTimerTask(this, new Handler(getMainLooper())), locationMinutes * 60000L);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1149", e);
        }
    }

    /** Records the last location of the user (LocationUser), of the given type and bill. */
    public void saveLocation(int type, String billGuid) {
        // The save runs on its own thread with the location held at the time of this call.
        if (lastLocation != null) new SaveLocationUserThread(lastLocation, type, billGuid).start();
    }

    // ---------------------------------------------------------------- parts

    private ArrayList<Part> section;

    /**
     * Later add calls go into the section opened last; a section left with no button stays in the
     * list, but showParts skips it.
     */
    private void section(int titleRes) {
        section = new ArrayList<>();
        sections.add(getLang(titleRes));
        sectionParts.add(section);
    }

    /** Adds the button when the user may view key. */
    private void add(String key, int labelRes, String screen, MenuItem... extras) {
        add(key, getLang(labelRes), screen, extras);
    }

    private void add(String key, String label, String screen, MenuItem... extras) {
        // Buttons the user may not view are never created, so they can neither be favourites nor
        // be found by clickPart.
        if (!BillingUtils.canView(key)) return;
        Part p = new Part(key, label, screen, extras);
        section.add(p);
        parts.add(p);
    }

    private boolean mode(int... modes) {
        // True when the current edition is any of the given numbers.
        for (int m : modes) if (BillingUtils.accountMode == m) return true;
        return false;
    }

    /** One button per visible pattern row of table, opening screen with its PatternsGUID. */
    private void addPatterns(String table, String where, String screen) {
        // With -1 and null every row opens screen.
        addPatterns(table, where, screen, -1, null);
    }

    private void addPatterns(String table, String where, String screen, int type, String[] byType) {
        ArbDbCursor c = null;
        try {
            // With byType the Type column is read as well. Typed tables and BillsPatterns are
            // ordered by Type and then Ord, the others by Ord alone. where is appended as given,
            // so when it is not empty it must begin with " and ".
            c = AppDatabase.getDb().rawQuery(" select GUID, " + AppDatabase.getNameColumn() + " as Name"
                    + (byType != null ? ", Type" : "") + " from " + table + " where IsView = 1 " + where + " order by "
                    + (byType != null || table.equals("BillsPatterns") ? "Type, " : "") + "Ord ");
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String target = screen;
                if (byType != null) {
                    int t = c.getInt("Type");
                    // A type outside byType falls back to screen: with the bond array, type 2
                    // opens MovementFund and type 5 opens Bonds.
                    target = t >= 0 && t < byType.length ? byType[t] : screen;
                }
                String guid = c.getGuid("GUID");
                // The pattern's own GUID is its permission key, so each pattern needs its own
                // grant, and the same GUID goes to the screen as the PatternsGUID extra.
                add(guid, c.getStr("Name"), target, new MenuItem("PatternsGUID", guid));
                c.moveToNext();
            }
        } catch (Exception e) {
            // A failed query logs Acc1143, and the rows added before the failure stay.
            ArbGlobal.addError("Acc1143", e);
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * The sections and buttons of the edition and user: accounts, materials, bills, bonds, POS,
     * reports and settings. Each key is the one CardUsers grants.
     */
    public void buildParts() {
        // Cleared first, so each user change replaces the buttons rather than adding to them.
        parts.clear();
        sections.clear();
        sectionParts.clear();
        // Edition 7 is in both lists but gets no account cards, because of the check below.
        boolean accounts = mode(1, 12, 13, 15, 7, 10);
        boolean pos = mode(1, 2, 3, 5, 6, 7, 8, 9, 11, 14);
        try {
            // With the all-zero userGuid no section is made, so showParts draws nothing.
            if (!AppDatabase.userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                section(R.string.accounts);
                if (accounts && !mode(7)) {
                    add("chart_accounts", R.string.chart_accounts, "ChartAccounts");
                    add("card_accounts", R.string.card_accounts, "CardAccounts");
                    add("cost_center_card", R.string.card_cost, "ChartCost");
                    add("card_currencies", R.string.card_currencies, "CardCurrency");
                    add("exchange_currencies", R.string.exchange_rates_bulletin, "ExchangeCurrencies");
                    add("card_branchs", R.string.card_company_branches, "CardBranchs");
                }
                add("card_customers", R.string.card_customers_supplier, "CardCustomers");
                add("card_users", R.string.card_users, "CardUsers");
                add("card_type_appointments", R.string.types_appointments, "CardTypeAppointments");
                if (acc.db.arbdatabase.AppOptions.isMenuUnlocked()) {
                    add("card_employees", R.string.card_employees, "CardEmployees");
                    add("card_permanences", R.string.card_permanences, "CardPermanences");
                    add("card_salary_system", R.string.calculating_salary_system, "CardSalarySystem");
                    add("employee_permanence", R.string.employee_permanence, "EmployeePermanence");
                }
                if (acc.db.arbdatabase.AppOptions.canManageSuppliers()) {
                    add("reviews", R.string.reviews, "CardReviews");
                    add("card_patients", R.string.card_patients, "CardPatients");
                }

                section(R.string.materials);
                add("chart_materials", R.string.chart_materials, "ChartMaterials");
                add("card_materials", R.string.card_materials, "CardMaterials");
                add("card_groups", R.string.card_groups, "CardGroups");
                add("card_stores", R.string.card_stores, "CardStores");
                add("card_prices", R.string.card_prices, "CardPrices");
                add("card_taxes", R.string.card_taxes, "CardTaxes");
                add("card_parts", R.string.card_parts, "CardParts");
                add("smart_materials", R.string.smart_input, "SmartMaterials");
                add("barcode_printer", R.string.barcode_printer, "BarcodePrinter");
                add("list_materials", R.string.inventory_settlement, "ListMaterials");
                add("inventory_store", R.string.manual_inventory, "ManualInventory");

                if (accounts) {
                    section(R.string.bills);
                    // Bill patterns of Type 0 are left out.
                    addPatterns("BillsPatterns", " and Type <> 0 ", "Bills");
                    if (mode(1, 12, 15)) {
                        addPatterns("TransferPatterns", "", "TransferOperation");
                        addPatterns("AssemblePatterns", "", "AssembleOperation");
                    }
                    section(R.string.bonds);
                    add("entry_bonds", R.string.entry_bonds, "EntryBonds");
                    // Types 0 and 3 open BondsSmart, 1 Bonds, 2 the movement of the fund (as EntryBonds opens them).
                    addPatterns("BondsPatterns", "", "Bonds", -1,
                            new String[]{"BondsSmart", "Bonds", "MovementFund", "BondsSmart"});
                }

                if (pos) {
                    section(R.string.pos);
                    // Editions 2 and 7 open POS patterns in PosWaiter; the others open them in
                    // PosSales.
                    addPatterns("PosPatterns", "", mode(2, 7) ? "PosWaiter" : "PosSales");
                    addPatterns("PosBondsPatterns", "", "BondsPos");
                    add("state_table", R.string.state_tables, "MapTable");
                    if (mode(1, 3, 11)) add("state_table", R.string.order_delivery, "MapDelivery");
                    add("customer_screen", R.string.customer_screen, "PosDisplay");
                    // The subprograms the Subprograms page sets for the orders (6), display (8) and menu (5) editions.
                    if (mode(6)) add("state_table", R.string.orders_screen, "PosOrder");
                    if (mode(8)) add("customer_screen", R.string.display_screen, "RoleSystemScreen");
                    if (mode(6, 8)) add("customer_screen", R.string.role_system, "RoleSystem");
                    // Always opens with AppDatabase.posPatternsGuid as its pattern, whatever rows
                    // PosPatterns holds.
                    if (mode(5)) add("search_window", R.string.catalogue, "PosMenu", new MenuItem("PatternsGUID", AppDatabase.posPatternsGuid));
                    add("balances_screen", R.string.show_balances_accounts_screen, "PosAdmin");
                    add("card_tables", R.string.card_tables, "CardTables");
                    add("card_waiters", R.string.card_waiters, "CardWaiters");
                    add("card_showrooms", R.string.card_showrooms, "CardShowrooms");
                    add("card_notes", R.string.card_notes, "CardNotes");
                    add("card_notes_cancel", R.string.card_notes_orders, "CardNotesCanecl");
                    add("appointments", R.string.appointments, "Appointments");
                    add("card_printers", R.string.card_printers, "CardPrinters");
                }

                section(R.string.reports);
                add("report_graph", R.string.graph_report, "GraphReport");
                if (mode(1, 11)) {
                    add("sales_report", R.string.sales_report, "SalesPosReport");
                    add("materials_report", R.string.materials_report, "MaterialsPosReport");
                    add("bills_report", R.string.parts_report, "PartsReport");
                    add("users_report", R.string.users_report, "UsersReport");
                    add("bond_report", R.string.bonds_report, "BondPosReport");
                    add("bond_movement_report_pos", R.string.bond_movement_report, "BondPosMovementReport");
                    add("tax_pos_report", R.string.vat_report, "TaxPosReport");
                    // Opens the same screen as the sales report above and is told apart by the
                    // isDeletedBill extra; its id() differs from the sales report's only by key.
                    add("recycle_bin_pos_report", getLang(R.string.pos) + " - " + getLang(R.string.recycle_bin), "SalesPosReport", new MenuItem("isDeletedBill", "1"));
                }
                if (mode(1, 12, 15)) {
                    add("account_statement", R.string.account_statement, "CustomerAccountStatementReport");
                    add("balances_customers", R.string.balances_customers, "BalancesCustomersReport");
                    add("daily_movement_report", R.string.daily_movement_report, "DailyMovementReport");
                    add("article_movement_report", R.string.article_movement_report, "ArticleMovementReport");
                    add("materials_inventory_report", R.string.materials_inventory_report, "MaterialsInventoryReport");
                    add("materials_profits_report", R.string.materials_profits_report, "MaterialsProfitsReport");
                    add("movements_summary_report", R.string.movements_summary, "MovementsSummaryReport");
                    add("bills_profits_report", R.string.bills_profits_report, "BillsProfitsReport");
                    add("sales_bill_report", R.string.bills_report, "SalesBillReport");
                    add("tax_bill_report", R.string.vat_report_department_accounting, "TaxBillReport");
                    add("report_ledger", R.string.report_ledger, "LedgerReport");
                    // Same key as the POS bond movement report, but it opens another screen, so
                    // one grant shows both in editions that have both.
                    add("bond_movement_report_pos", R.string.bond_movement_report, "BondAccMovementReport");
                    add("tax_bond_report", R.string.bond_tax_report, "TaxBondReport");
                    add("trial_balance", R.string.trial_balance, "TrialBalanceReport");
                    add("final_accounts", R.string.final_accounts, "FinalAccountsReport");
                    add("record_usage_status", R.string.record_usage_status, "RecordUsageStatusReport");
                    add("recycle_bin_report", R.string.recycle_bin, "DeletedBondReport");
                    // Both recycle-bin buttons share a key and differ by screen, so a user granted
                    // recycle_bin_report gets both.
                    add("recycle_bin_report", R.string.deleted_bills_report, "SalesBillReport", new MenuItem("type", "1"));
                }
                add("permanence_report", R.string.permanence_report, "PermanenceReport");
                add("revisions_report", R.string.reviews_report, "ReviewsReport");
                if (mode(15)) {
                    // These screens are given as full class names, unlike the rest.
                    add("activation_report", R.string.activation_report, "acc.app.acclva.SalesActiveReport");
                    add("activation_movement_report", R.string.activation_record, "acc.app.acclva.ActivationRecordReport");
                    add("activation_options", R.string.activation_balance_record, "acc.app.acclva.BalanceActiveReport");
                }

                section(R.string.settings_tools);
                if (BillingUtils.canView("setting") || BillingUtils.canView("bills_patterns")) {
                    // One settings button is shown when either right is granted; its key is
                    // whichever of the two the user has, so the canView check in add passes.
                    add(BillingUtils.canView("setting") ? "setting" : "bills_patterns", R.string.settings_tools, "SettingMain");
                }
                add("sync", R.string.sync, "SettingSync");
                add("merger_and_send_billing", R.string.merger_and_send_billing, "MigrateBilling");
                add("search_window", R.string.search_window, "PosSearch");
                // Import and export appear only for admins, and even then only with the setting
                // right.
                if (BillingUtils.isAdmin) add("setting", R.string.import_export, "ImportExport");
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1144", e);
        }
        // Drawn even after an error, with whatever parts were added before it.
        showParts();
    }

    /** Puts the sections with buttons into layout_parts_view. */
    public void showParts() {
        try {
            LinearLayout layout = findViewById(R.id.layout_parts_view);
            layout.removeAllViews();
            restartButtonMain();
            for (int s = 0; s < sections.size(); s++) {
                ArrayList<Part> list = sectionParts.get(s);
                // Sections whose buttons were all hidden by permissions are skipped.
                if (list.isEmpty()) continue;
                String[] keys = new String[list.size()];
                String[] labels = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    // clickPart finds the Part by comparing item.key with id(), so the keys drawn
                    // here must be id() values.
                    keys[i] = list.get(i).id();
                    labels[i] = list.get(i).label;
                }
                View part = getPartMain(sections.get(s), keys, labels, true, true);
                if (part != null) layout.addView(part);
            }
            layout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1145", e);
        }
    }

    /**
     * Shows the user's favourite buttons (table Fav, ButGUID the part's key) in place of the
     * parts; false when he has none, so the parts stay.
     */
    public boolean setFavMain(boolean on) {
        // The view changes are posted through runOnUiThread, so this may be called off the UI
        // thread; the query runs on the caller's thread.
        final ArrayList<Part> favourites = new ArrayList<>();
        if (on) {
            ArbDbCursor c = null;
            try {
                // Favourites come in Number order; each ButGUID must equal a Part's id() to be
                // shown.
                c = BillingUtils.query(" select ButGUID from Fav where UserGUID = ? order by Number ", AppDatabase.userGuid);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String key = c.getStr("ButGUID");
                    for (Part p : parts) {
                        // Keys of buttons the user can no longer view match no Part and are
                        // dropped; a key listed twice is shown once.
                        if (p.id().equals(key) && !favourites.contains(p)) favourites.add(p);
                    }
                    c.moveToNext();
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc1147", e);
                // A failed read leaves the parts on screen.
                return false;
            } finally {
                if (c != null) c.close();
            }
            // With on true and no match, nothing changes on screen and false is returned.
            if (favourites.isEmpty()) return false;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout fav = findViewById(R.id.layout_fav);
                    fav.removeAllViews();
                    // Reached only with on false: the favourites are cleared and the parts are
                    // shown again.
                    if (favourites.isEmpty()) {
                        fav.setVisibility(View.GONE);
                        findViewById(R.id.layout_parts_view).setVisibility(View.VISIBLE);
                        return;
                    }
                    String[] keys = new String[favourites.size()];
                    String[] labels = new String[favourites.size()];
                    for (int i = 0; i < keys.length; i++) {
                        keys[i] = favourites.get(i).id();
                        labels[i] = favourites.get(i).label;
                    }
                    fav.addView(getPartMain(getLang(R.string.arb_add_favorites), keys, labels, true, true));
                    fav.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_parts_view).setVisibility(View.GONE);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1148", e);
                }
            }
        });
        // true both when favourites are shown and when the screen switches back.
        return true;
    }

    /** Opens the screen of the part whose button was pressed. */
    @Override
    public boolean clickPart(KeyValue item) {
        super.clickPart(item);
        try {
            Part p = null;
            // Scans every part and keeps the last match.
            for (Part q : parts) if (q.id().equals(item.key)) p = q;
            if (p == null) return false;
            // SettingMain is not opened as a screen but through showSetting.
            if (p.screen.equals("SettingMain")) {
                showSetting();
            } else {
                // The extras are passed as given; for pattern buttons they carry PatternsGUID.
                showActivityReconnect(screen(p.screen), p.extras);
            }
            return true;
        } catch (Exception e) {
            // After an exception is logged, false is returned.
            ArbGlobal.addError("Acc1146", e);
        }
        return false;
    }
}
