/*
 * Hosts a report's filter screen and hands the chosen filters and columns to ReportPreview.
 * onCreate reads the opener's extras and calls prepareData, then the subclass hooks in a fixed
 * order: getLayoutId (onPrepareReport), addOptions (onOptionsLoaded), startReport and
 * setEndHistory, before one check box is drawn per column. Columns live in the shared options list
 * as ConfigValues: addColumn and its wrappers fill it, findOption looks them up, and storeColumns
 * marks the ticked ones enabled and passes the list to ReportPreview.storeRows. The OK and Print
 * buttons call saveAndApply with false or true. The filter texts and the ticked source patterns
 * feed the preview's header and the report's query.
 */
package app.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import acc.app.accapp.ReportPreview;
import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.TablesEdit;
import acc.app.acclib.WaitersEdit;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ConfigValues;
import acc.db.arbdatabase.CheckBoxGroup;
import acc.db.arbdatabase.ReportFilter;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * Base of every report screen: the report's own filter layout inside the frame of dates, user and
 * column options, and the preview (a ReportPreview) opened with the report's SQL and the chosen
 * columns. A report sets its layout and title, adds its columns in onOptionsLoaded, finds its
 * views in startReport and builds its SQL in saveAndApply, ending with putReportExtras.
 */
public class GeneralReportActivity extends CheckBoxGroup {

    /**
     * Default for every GUID field, and what getExtrasGUID returns for a missing or empty GUID
     * extra.
     */
    protected static final String ZERO = "00000000-0000-0000-0000-000000000000";

    // Kinds of column (ConfigValues.precision), as ReportPreviewAdapter formats them.
    public static final int KIND_TEXT = 0, KIND_PRICE = 4, KIND_AMOUNT = 5, KIND_TIME = 8, KIND_DATE = 9;

    /**
     * Cleared in onCreate just before addOptions; the order of adding is the order of the check
     * boxes in showOptions and of the entries handed to the preview.
     */
    public ArrayList<ConfigValues> options = new ArrayList<>();
    /**
     * Set by readDates from the date edits; they stay empty when the layout has no editStartDate
     * or editEndDate.
     */
    public String dateFrom = "", dateTo = "";
    public String reportType = "", reportKey = "", reportName = "", layoutName = "";
    /**
     * Read from intent extras in onCreate, where materialGuid and materialGUID always receive the
     * same value.
     */
    public String guid = ZERO, accountGuid = ZERO, materialGuid = ZERO, materialGUID = ZERO, historyGUID = ZERO, billGuid = ZERO;
    public boolean previewPrices = true;
    public boolean useStoredProcedure = false;
    /** A report form is being imported in the other language (FormImportMenu). */
    public boolean importLatin = false;
    public CalendarEdit startDateEdit, endDateEdit;
    /**
     * Both names refer to the same view; onCreate assigns them together.
     */
    public UsersEdit usersEdit, editUsers;
    /** The columns handed to the preview (ReportPreview.setColumns). */
    public ConfigValues[] columns = new ConfigValues[0];
    /**
     * Either the inflated report layout or, when getLayoutId returns 0, the layoutMain frame
     * itself.
     */
    public View reportView;

    /** Filter texts handed to the preview (searchReport, costReport, currencyReport). */
    public String searchText = "", costText = "", currencyText = "", filterName = "";

    /** Report sources: the pattern tables whose rows can be ticked (addSourcesReport). */
    public final ArrayList<CheckBox> sourceChecks = new ArrayList<>();
    /**
     * Parallel to sourceChecks: index i of both lists is the same pattern, which is why addSource
     * always appends to both together.
     */
    public final ArrayList<String> sourceGuids = new ArrayList<>();

    // ---------------------------------------------------------------- what a report gives

    /** The report's filter layout; may set reportKey, reportName or layoutName on the way. */
    public int getLayoutId() {
        // The layout id comes from the onPrepareReport hook; 0 means the report has no layout of
        // its own, and onCreate then uses the frame.
        return onPrepareReport();
    }

    public int onPrepareReport() {
        return 0;
    }

    public int getTitleId() {
        // Default title. Its translated text becomes reportType, which is passed to the preview as
        // typeReport.
        return R.string.app_name;
    }

    /** Adds the report's columns. */
    public void onOptionsLoaded() {
    }

    public void addOptions() {
        // Runs right after options is cleared, so the subclass adds its columns into an empty
        // list.
        onOptionsLoaded();
    }

    /** Finds the report's views in its layout. */
    public void startReport(View view) {
    }

    /** Builds the report: the base reads the dates and hands over to applyScanResult. */
    public void saveAndApply(boolean flag) {
        // The dates are read here and again in applyScanResult. A subclass that overrides this
        // without calling super must still reach putReportExtras, which stores the columns itself.
        readDates();
        // An empty ReportFilter stands for the case with no scanned barcode.
        applyScanResult(flag, new ReportFilter());
    }

    /**
     * Builds the report for the filter (a scanned barcode, or none); the base reads the dates and
     * keeps the columns for the preview.
     */
    public void applyScanResult(boolean flag, ReportFilter filter) {
        readDates();
        // Stores the ticked columns at once, so a subclass that calls super before building its
        // report already has them in ReportPreview.
        storeColumns();
    }

    /** Hands the columns ticked now to the next preview (ReportPreview.copyRows). */
    private void storeColumns() {
        // A column is enabled only if it is both visible and ticked; addLabelOption sets visible
        // and checked to false, so such fields always end up disabled.
        for (ConfigValues o : options) o.enabled = o.visible && o.checked;
        // The whole list is handed over, disabled entries included.
        ReportPreview.storeRows(options);
    }

    /** A barcode read into the report's filter. */
    public void onBarcodeScanned(ReportFilter filter) {
    }

    private void readDates() {
        try {
            // Each edit is optional; when the layout lacks one, the previous value (empty at
            // first) is kept.
            if (startDateEdit != null) dateFrom = startDateEdit.getDate();
            if (endDateEdit != null) dateTo = endDateEdit.getDateEnd();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1150", e);
        }
    }

    /** Applies what the screen was opened for (a GUID given by the opener). */
    public void setEndHistory() {
    }

    public void prepareData() {
    }

    // ---------------------------------------------------------------- screen

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below runs in one try: an exception at any step logs Acc1151 and leaves the
        // later steps, such as the buttons and colours, undone.
        try {
            setContentView(R.layout.report_general);
            // Stored procedures only where the connection has them; otherwise each report builds its own select.
            useStoredProcedure = AppSettings.usesStoredProcs();
            // getExtrasGUID turns missing or empty extras into ZERO, so these fields are never
            // empty strings.
            guid = getExtrasGUID("guid");
            accountGuid = getExtrasGUID("AccountGUID");
            materialGuid = materialGUID = getExtrasGUID("MaterialGUID");
            historyGUID = getExtrasGUID("historyGUID");
            billGuid = getExtrasGUID("BillGUID");
            previewPrices = BillingUtils.canView("preview_prices_report");
            // What the opener asked for (a deleted-bills mode...), read before the title, layout and views.
            prepareData();
            // The title is fetched after prepareData, so a subclass can choose it from what
            // prepareData read.
            reportType = getLang(getTitleId());
            ((TextView) findViewById(R.id.textTitle)).setText(reportType);
            LinearLayout frame = findViewById(R.id.layoutMain);
            // This calls the subclass's onPrepareReport, which may also set reportKey, reportName
            // or layoutName before any view is found.
            int layout = getLayoutId();
            // Inflated with attachToRoot false, so it takes layout params from the frame without
            // being attached; the next line adds it exactly once.
            reportView = layout == 0 ? frame : getLayoutInflater().inflate(layout, frame, false);
            // When the layout id is 0, reportView is the frame itself and must not be added to
            // itself.
            if (reportView != frame) frame.addView(reportView);
            // Looked up only after the report view is in the frame, so date and user edits are
            // found whether they sit in report_general or in the report's own layout.
            startDateEdit = findViewById(R.id.editStartDate);
            endDateEdit = findViewById(R.id.editEndDate);
            usersEdit = editUsers = findViewById(R.id.editUsers);
            if (usersEdit != null) usersEdit.loadUsers(this);
            options.clear();
            // Columns are added after the views exist and before showOptions builds their check
            // boxes.
            addOptions();
            // startReport receives the report's own view (or the frame) to find its widgets;
            // setEndHistory then applies what the opener asked for, and only after that are the
            // column check boxes drawn.
            startReport(reportView);
            setEndHistory();
            showOptions();
            findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false for OK and true for Print; the base passes the flag on to
                    // applyScanResult, which does not use it.
                    saveAndApply(false);
                }
            });
            findViewById(R.id.buttonPrint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAndApply(true);
                }
            });
            findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            setLayoutColorAndLang();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1151", e);
        }
    }

    /** One check box per column the user may switch on or off. */
    public void showOptions() {
        // Works without a layout_options view: no column can then be switched, and the flags set
        // by addColumn stand.
        LinearLayout layout = findViewById(R.id.layout_options);
        if (layout == null) return;
        layout.removeAllViews();
        for (final ConfigValues o : options) {
            // Hidden columns and columns with title resource 0 (as addLabelOption makes them) get
            // no check box.
            if (!o.visible || o.count == 0) continue;
            CheckBox check = new CheckBox(this);
            // count holds the column's title resource id, as set by addColumn.
            check.setText(getLang(o.count));
            check.setChecked(o.checked);
            // Columns made by addFixedOption are drawn but greyed, so the user cannot untick them.
            check.setEnabled(o.enableOption);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                    // Only the ConfigValues flag changes here; enabled is worked out from it in
                    // storeColumns when the report runs.
                    o.checked = isChecked;
                }
            });
            layout.addView(check);
        }
    }

    public String getLabel(int resId) {
        return getLang(resId);
    }

    public String getReportTitle() {
        return reportType;
    }

    /** The filters chosen, as one line for the report's header. */
    public String getFilterText() {
        // Joins the non-empty texts with " / " in the order search, cost, currency, filter name;
        // for example, search "Cash" with currency "USD" gives "Cash / USD".
        String text = "";
        for (String s : new String[]{searchText, costText, currencyText, filterName}) {
            if (s != null && !s.equals("")) text += (text.equals("") ? "" : " / ") + s;
        }
        return text;
    }

    // ---------------------------------------------------------------- columns

    /** A column: width ratio, title, field of the SQL and how it is shown. */
    public ConfigValues addColumn(double ratio, int titleRes, String field, int kind) {
        // ConfigValues fields are reused: count carries the title resource, label the query field
        // and precision the kind; findOption matches on label.
        ConfigValues o = new ConfigValues();
        o.ratio = ratio;
        o.count = titleRes;
        o.label = field;
        o.precision = kind;
        // Appended to options, so columns reach the preview, and their check boxes appear, in the
        // order they are added.
        options.add(o);
        return o;
    }

    /**
     * The wrappers below differ only in the kind they pass: text for the plain, Lang, Link and
     * Price ones, date for the Date ones, time for the Time ones, and amount for addAccOption and
     * addFilterOption.
     */
    public ConfigValues addColumn(double ratio, int titleRes, String field) { return addColumn(ratio, titleRes, field, KIND_TEXT); }
    public ConfigValues addLangOption(double ratio, int titleRes, String field) { return addColumn(ratio, titleRes, field, KIND_TEXT); }
    public ConfigValues addLinkOption(double ratio, int titleRes, String field) { return addColumn(ratio, titleRes, field, KIND_TEXT); }
    public ConfigValues addDateOption(double ratio, int titleRes, String field) { return addColumn(ratio, titleRes, field, KIND_DATE); }
    public ConfigValues addDateColumn(double ratio, int titleRes, String field) { return addColumn(ratio, titleRes, field, KIND_DATE); }
    public ConfigValues addTimeColumn(double ratio, int titleRes, String field) { return addColumn(ratio, titleRes, field, KIND_TIME); }
    public ConfigValues addTimeOption(double ratio, int titleRes, String field) { return addColumn(ratio, titleRes, field, KIND_TIME); }
    public ConfigValues addAccOption(double ratio, int titleRes, String field) { return addColumn(ratio, titleRes, field, KIND_AMOUNT); }
    public ConfigValues addFilterOption(double ratio, int titleRes, String field) { return addColumn(ratio, titleRes, field, KIND_AMOUNT); }
    /** The date column of a report (other fields named so are shown as text). */
    public ConfigValues addSpecialOption(double ratio, int titleRes, String field) {
        // The kind is chosen by the field's name: "BillDate" gives KIND_DATE and "Notes" gives
        // KIND_TEXT. The check is case-sensitive, so "date" stays text, and a null field is text.
        return addColumn(ratio, titleRes, field, field != null && field.contains("Date") ? KIND_DATE : KIND_TEXT);
    }
    /** A text column (names, notes, numbers shown as they are stored). */
    public ConfigValues addPriceOption(double ratio, int titleRes, String field) { return addColumn(ratio, titleRes, field, KIND_TEXT); }

    /** An amount column of width 1 that the user may switch on. */
    public ConfigValues addSwitchOption(int titleRes, String field) {
        return addColumn(1, titleRes, field, KIND_AMOUNT);
    }

    /** A quantity column always shown. */
    public ConfigValues addFixedOption(int titleRes, String field) {
        // Width 1 with kind KIND_PRICE; enableOption false greys its check box, so showOptions
        // never lets it be cleared.
        ConfigValues o = addColumn(1, titleRes, field, KIND_PRICE);
        o.enableOption = false;
        return o;
    }

    /** A field the preview reads but does not show. */
    public ConfigValues addLabelOption(String field) {
        // Ratio 0 and title 0 leave it out of showOptions; being unchecked and invisible,
        // storeColumns always leaves it disabled.
        ConfigValues o = addColumn(0, 0, field, KIND_TEXT);
        o.visible = false;
        o.checked = false;
        o.enableOption = false;
        return o;
    }

    public ConfigValues addHiddenColumn(String field) {
        return addLabelOption(field);
    }

    /** The column of field, or a detached one when the report has none, so setting it does nothing. */
    public ConfigValues findOption(String field) {
        // Case-insensitive match on the field name; when two columns share a field, the first one
        // added wins.
        for (ConfigValues o : options) if (o.label.equalsIgnoreCase(field)) return o;
        // Callers need no null check: a new ConfigValues is returned and never stored in options.
        ConfigValues none = new ConfigValues();
        none.label = field;
        return none;
    }

    public ConfigValues getColumn(String field) {
        return findOption(field);
    }

    public boolean isOptionChecked(String field) {
        ConfigValues o = findOption(field);
        // For a field the report lacks, the answer comes from the default flags of a fresh
        // ConfigValues.
        return o.visible && o.checked;
    }

    // ---------------------------------------------------------------- sources

    /**
     * Lists the patterns the report may take rows from, each ticked: bill patterns (matching
     * billsWhere when given), bond patterns, POS patterns, POS bond patterns and the entries.
     */
    public void addSourcesReport(String billsWhere, boolean bills, boolean bonds, boolean pos, boolean posBonds, boolean entries) {
        // Needs a layout_options_add view; without one nothing is listed, and checkSourcesSelected
        // then never stops the report.
        LinearLayout layout = findViewById(R.id.layout_options_add);
        if (layout == null) return;
        // Only the bill query takes the extra condition; the other tables list every row with
        // IsView = 1.
        if (bills) addSources(layout, "BillsPatterns", billsWhere);
        if (bonds) addSources(layout, "BondsPatterns", "");
        if (pos) addSources(layout, "PosPatterns", "");
        if (posBonds) addSources(layout, "PosBondsPatterns", "");
        // The entries are one fixed check box with the ZERO GUID rather than rows of a table.
        if (entries) addSource(layout, ZERO, getLang(R.string.entry_bonds));
    }

    private void addSources(LinearLayout layout, String table, String where) {
        ArbDbCursor c = null;
        try {
            // Lists rows with IsView = 1 in Ord order; a non-empty where is appended after "and".
            // where must not be null, so callers pass "" for none.
            c = AppDatabase.getDb().rawQuery(" select GUID, " + AppDatabase.getNameColumn() + " as Name from " + table
                    + " where IsView = 1 " + (where.equals("") ? "" : " and " + where) + " order by Ord ");
            c.moveToFirst();
            while (!c.isAfterLast()) {
                addSource(layout, c.getGuid("GUID"), c.getStr("Name"));
                c.moveToNext();
            }
        } catch (Exception e) {
            // A failed query logs Acc1152 and leaves in place any boxes added before the failure.
            ArbGlobal.addError("Acc1152", e);
        } finally {
            if (c != null) c.close();
        }
    }

    private void addSource(LinearLayout layout, String guid, String name) {
        CheckBox check = new CheckBox(this);
        check.setText(name);
        // Every source starts ticked, so until the user unticks one, getPatternsGUIDs returns "".
        check.setChecked(true);
        layout.addView(check);
        sourceChecks.add(check);
        sourceGuids.add(guid);
    }

    /** True, with a message, when sources are listed and none is ticked: the report stops. */
    public boolean checkSourcesSelected() {
        // With no sources listed the report has no source filter, so it is never stopped.
        if (sourceChecks.isEmpty()) return false;
        // One ticked box is enough for the report to go on.
        for (CheckBox c : sourceChecks) if (c.isChecked()) return false;
        showMes(R.string.mes_please_check_the_settings);
        return true;
    }

    /** The ticked patterns quoted for an "in (...)" list, or "" when all or none are listed. */
    public String getPatternsGUIDs() {
        String out = "";
        boolean all = true;
        // Collects only the ticked rows: with sources g1, g2 and g3 where g2 is unticked, the
        // result is "'g1', 'g3'". All ticked gives "", and so does none ticked, because out stays
        // empty.
        for (int i = 0; i < sourceChecks.size(); i++) {
            if (!sourceChecks.get(i).isChecked()) {
                all = false;
                continue;
            }
            // The quotes and commas are added here, so the text fits straight between the brackets
            // of an in list.
            out += (out.equals("") ? "'" : ", '") + sourceGuids.get(i) + "'";
        }
        return all ? "" : out;
    }

    /**
     * Aliases of getPatternsGUIDs under other names; all of them return the same string.
     */
    public String getPatternGuids() { return getPatternsGUIDs(); }
    public String getPatternsWhere() { return getPatternsGUIDs(); }
    public String getPatternGUIDs() { return getPatternsGUIDs(); }
    public String getPatternGuidList() { return getPatternsGUIDs(); }
    public String getPatternsList() { return getPatternsGUIDs(); }
    public String getPatternsFilter() { return getPatternsGUIDs(); }
    public String getBillsPatterns() { return getPatternsGUIDs(); }
    public String getBillsPatternGuids() { return getPatternsGUIDs(); }
    public String getSourceGUID() { return getPatternsGUIDs(); }
    public String getSourcesGUIDs() { return getPatternsGUIDs(); }
    public String getSourcesValue() { return getPatternsGUIDs(); }
    /**
     * Same result as checkSourcesSelected: true means the report must stop.
     */
    public boolean isSourcesMissing() { return checkSourcesSelected(); }

    /** Names of the ticked sources, comma separated, for the report's header. */
    public String getSourcesText() {
        String out = "";
        // Uses each check box's text, that is, the Name read from the pattern table, or the
        // entries label.
        for (CheckBox c : sourceChecks) if (c.isChecked()) out += (out.equals("") ? "" : ", ") + c.getText();
        return out;
    }

    public String getPatternsText() { return getSourcesText(); }

    public String getSelectedGuid() { return getPatternsGUIDs(); }
    public String getSelectedGuids() { return getPatternsGUIDs(); }
    public String getSearchLabel() { return searchText; }
    public String getCostLabel() { return costText; }
    public String getBillGuid() { return billGuid; }

    /** The user's cost centre, or the zero GUID. */
    public String getDefaultCostGuid() {
        // Read from the current BillingUtils session, not from any filter on this screen.
        return BillingUtils.userSession.costGuid;
    }

    public int getDecimalPlaces() {
        return BillingUtils.amountDecimals;
    }

    // ---------------------------------------------------------------- filters

    /** Remembers the customer, account, currency and cost chosen, for the preview's header. */
    public void applyCustomerFilter(CustomersEdit customers, AccountsEdit accounts, CurrencySpinner currency, CostEdit cost) {
        try {
            // The customer text wins over the account text whenever customers is non-null, even
            // when the customer edit is empty; the account edit is used only when customers is
            // null.
            searchText = customers != null ? customers.getText().toString() : accounts != null ? accounts.getText().toString() : "";
            // The selected item's toString, so the text is whatever the spinner's item type
            // prints.
            currencyText = currency != null && currency.getSelectedItem() != null ? currency.getSelectedItem().toString() : "";
            costText = cost != null ? cost.getText().toString() : "";
        } catch (Exception e) {
            ArbGlobal.addError("Acc1153", e);
        }
    }

    /** The ticked groups (loadItems) quoted for an "in (...)" list, or "". */
    public String getSelectedGroups() {
        // Delegates to guids() inherited from CheckBoxGroup.
        return guids();
    }

    /** Remembers the group or material, and the waiter and table chosen, for the preview's header. */
    public void applyMaterialFilter(GroupsEdit groups, MaterialsEdit materials, WaitersEdit waiters, TablesEdit tables) {
        try {
            // The material text is used only when it is not empty; otherwise the group text is
            // used, even if that is empty too.
            searchText = materials != null && materials.getText().length() > 0 ? materials.getText().toString()
                    : groups != null ? groups.getText().toString() : "";
            String f = "";
            // Waiter and table are joined with " / ": waiter "W1" and table "7" give "W1 / 7", and
            // either one alone stands by itself.
            if (waiters != null && waiters.getText().length() > 0) f = waiters.getText().toString();
            if (tables != null && tables.getText().length() > 0) f += (f.equals("") ? "" : " / ") + tables.getText();
            // filterName is replaced on each call, not added to.
            filterName = f;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1156", e);
        }
    }

    /** Remembers the customer, waiter and table chosen, for the preview's header. */
    public void applyPersonFilter(CustomersEdit customers, WaitersEdit waiters, TablesEdit tables) {
        // Unlike applyCustomerFilter, this leaves currencyText and costText as they were.
        searchText = text(customers);
        filterName = join(text(waiters), text(tables));
    }

    /** Remembers the user, editor and waiter chosen, for the preview's header. */
    public void applyUserFilter(UsersEdit users, UsersEdit editors, WaitersEdit waiters) {
        searchText = join(text(users), text(editors));
        filterName = text(waiters);
    }

    private static String text(android.widget.TextView view) {
        // Accepts null so callers can pass widgets that a layout lacks.
        return view == null ? "" : view.getText().toString();
    }

    private static String join(String a, String b) {
        // Adds the separator only when both parts are non-empty: join("", "T2") is "T2", and
        // join("A", "T2") is "A / T2".
        return a.equals("") ? b : b.equals("") ? a : a + " / " + b;
    }

    /** Remembers the group, material, currency and cost chosen, for the preview's header. */
    public void applyGroupFilter(GroupsEdit groups, MaterialsEdit materials, CurrencySpinner currency, CostEdit cost) {
        try {
            searchText = materials != null && materials.getText().length() > 0 ? materials.getText().toString()
                    : groups != null ? groups.getText().toString() : "";
            currencyText = currency != null && currency.getSelectedItem() != null ? currency.getSelectedItem().toString() : "";
            costText = cost != null ? cost.getText().toString() : "";
        } catch (Exception e) {
            ArbGlobal.addError("Acc1154", e);
        }
    }

    /**
     * Hands the report to its preview: title, dates, filters and the columns ticked, then opens
     * it. isLatin shows the other language's names.
     */
    public void putReportExtras(Intent intent, boolean isLatin) {
        try {
            // The columns are stored again here, so ticks changed since applyScanResult still
            // reach the preview.
            storeColumns();
            // reportType is the translated title set in onCreate.
            intent.putExtra("typeReport", reportType);
            intent.putExtra("dateFrom", dateFrom);
            intent.putExtra("dateTo", dateTo);
            intent.putExtra("currencyReport", currencyText);
            intent.putExtra("searchReport", searchText);
            intent.putExtra("costReport", costText);
            intent.putExtra("filterNameReport", filterName);
            intent.putExtra("isLatinName", isLatin);
            // The caller supplies the target and any report-specific extras; this method only adds
            // the shared ones and starts the screen.
            startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1155", e);
        }
    }

    // ---------------------------------------------------------------- extras

    public String getExtrasStr(String name) {
        // A missing intent or extra gives "", so callers never get null.
        String s = getIntent() == null ? null : getIntent().getStringExtra(name);
        return s == null ? "" : s;
    }

    public String getExtrasGUID(String name) {
        String s = getExtrasStr(name);
        // An empty value becomes ZERO, so GUID fields are never empty.
        return s.equals("") ? ZERO : s;
    }

    public int getExtrasInt(String name) {
        // 0 when the intent or the extra is missing.
        return getIntent() == null ? 0 : getIntent().getIntExtra(name, 0);
    }

    public boolean getExtrasBool(String name) {
        // false when the intent or the extra is missing.
        return getIntent() != null && getIntent().getBooleanExtra(name, false);
    }
}
