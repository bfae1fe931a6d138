/*
 * Generic card screen that edits one table row through shared columns Code, Name, LatinName,
 * Notes, IsView and SecurityID, plus optional Ord, Color, one named extra column and any number of
 * registered extra fields. loadRecordById reads the row by GUID and fills the controls on the UI
 * thread. validateInput and validateBeforeSave check for a required, unique code and name. insert2
 * and update then build their SQL column by column and bind values in that same order, calling
 * empty hooks that subclasses override to bind their own parameters and to act before and after
 * the write. itemGuid carries the saved row's GUID from the save methods to onSubmitAccepted,
 * which either reloads that row or clears the card.
 */
package acc.db.arbdatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldavik.delivery.R;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public class GeneralCardActivity extends DbRecordEditor {

    /**
     * When set, the Ord column is read and written from orderEdit, and its layout row stays
     * visible.
     */
    public boolean hasOrder = false;
    /**
     * When set, the Latin name is always saved as a copy of the name.
     */
    public boolean useNameAsLatinName = false;
    /**
     * Like autoCodeEnabled, lets validateBeforeSave replace a duplicate code with a generated one.
     */
    public boolean isEnableAutomaticCode = false;
    public final String extraColumn = "";
    /**
     * Taken from AppOptions.isAllowNamesRepeat when the card is created; when true,
     * validateBeforeSave skips the duplicate-name query.
     */
    public boolean skipCheck = AppOptions.isAllowNamesRepeat;

    /** GUID of the record being saved (a new one on insert). */
    public String itemGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Name and Latin name as last loaded by loadRecordById; update compares them with the edited
     * values to decide whether the Latin name follows a renamed name.
     */
    public String oldName = "";
    public String oldLatinName = "";

    @Override
    public boolean update(boolean clearControls2, boolean shouldReplicate) throws Exception {
        super.update(clearControls2, shouldReplicate);

        final String code = codeEdit != null ? codeEdit.getText().toString().trim() : "";
        String name = nameEdit.getText().toString().trim();
        String latinName = latinNameEdit.getText().toString().trim();
        // An empty Latin name, or useNameAsLatinName, stores the name itself, so LatinName is
        // saved empty only when the name is.
        if (useNameAsLatinName || latinName.equals("")) {
            latinName = name;
        }
        // When Latin names are hidden and the stored row had identical name and Latin name, a
        // rename that leaves the Latin name untouched carries the new name into it; e.g. stored
        // Tea/Tea edited to Green tea/Tea saves Green tea/Green tea.
        if (!AppOptions.isShowLatinName && oldName.equals(oldLatinName) && !oldName.equals(name) && oldLatinName.equals(latinName)) {
            latinName = name;
        }
        final String notes = notesEdit.getText().toString();
        final String extra = extraColumn;
        final boolean isView = isViewCheckBox.isChecked();
        // Records which row was written so onSubmitAccepted can reload it.
        itemGuid = currentGuid;

        // Column order must match the bind order below: the eight fixed columns take parameters 1
        // to 8, then come Ord, Color, the extra column and the extraFields in that order, and the
        // GUID of the where clause is bound last.
        String sql = " update " + tableName + " set " +
                " Code = ?, " +
                " Name = ?, " +
                " LatinName = ?, " +
                " Notes = ?, " +
                " IsView = ?, " +
                " SecurityID = ?, " +
                " ModifiedDate = ?, " +
                " UserGUID = ? ";
        if (hasOrder) {
            sql += " , Ord = ? ";
        }
        if (hasColor) {
            sql += " , Color = ? ";
        }
        if (!extra.equals("")) {
            sql += " , " + extra + " = ? ";
        }
        // Adds one column = ? per registered extra field; none of these are bound here, so a
        // subclass that registers fields binds them in bindOrderParam or bindGuidIndex.
        sql += buildSetClause();
        sql += " where GUID = ?";

        // The hook runs before the statement is compiled, with the GUID of the row being updated.
        prepareRecord(currentGuid);
        ArbDbStatement statement = AppDatabase.getDatabase().compileStatement(sql);
        int cur = 1;
        statement.bindStr(cur++, code);
        statement.bindStr(cur++, name);
        statement.bindStr(cur++, latinName);
        statement.bindStr(cur++, notes);
        statement.bindBool(cur++, isView);
        statement.bindInt(cur++, securityLevel);
        statement.bindDateTime(cur++, AppDatabase.getDateTimeNow());
        statement.bindGuid(cur++, AppDatabase.userGuid);
        if (hasOrder) {
            statement.bindInt(cur++, ArbConvert.StrToInt(orderEdit.getText().toString()));
        }
        if (hasColor) {
            statement.bindColor(cur++, colorValue);
        }
        if (!extra.equals("")) {
            statement.bindStr(cur++, fieldEdit.getText().toString());
        }
        // the hooks receive and return the index of the last bound parameter
        cur = bindOrderParam(statement, cur - 1);
        cur = bindGuidIndex(statement, cur);
        // Example: with only the fixed columns, cur is 9 after the binds, the hooks get and return
        // 8, and the GUID lands at 9; a hook that binds two extra fields must return 10, so the
        // GUID goes to 11.
        statement.bindGuid(cur + 1, currentGuid);
        statement.executeUpdate();

        // The card image, onRecordSaved and the success message run only after executeUpdate
        // returns; an exception from it skips all three.
        if (hasCard) {
            saveCardImage(currentGuid);
        }

        onRecordSaved(currentGuid);

        AppDatabase.showMessage(R.string.meg_update_successfully);
        return true;
    }

    @Override
    public boolean insert2(final boolean clearControls2, boolean shouldReplicate) throws Exception {
        super.insert2(clearControls2, shouldReplicate);

        // The new Number is one past the current maximum within extraWhere, e.g. a maximum of 41
        // gives 42.
        int newId = AppDatabase.getMaxNumber(tableName, extraWhere) + 1;
        // A fresh GUID identifies the new row and is passed to prepareRecord, the image save and
        // onRecordSaved.
        itemGuid = ArbSQLGlobal.newGuid();
        prepareRecord(itemGuid);
        final String code = codeEdit != null ? codeEdit.getText().toString().trim() : "";
        String name = nameEdit.getText().toString().trim();
        String latinName = latinNameEdit.getText().toString().trim();
        if (useNameAsLatinName || latinName.equals("")) {
            latinName = name;
        }
        final String notes = notesEdit.getText().toString();
        final String extra = extraColumn;
        final boolean isView = isViewCheckBox.isChecked();

        // Ten fixed columns take parameters 1 to 10; optional columns and extra fields follow in
        // the same order as their values are bound below.
        String sql = " insert into " + tableName + " " +
                " (Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, " +
                " ModifiedDate, UserGUID ";
        if (hasOrder) {
            sql += ", Ord ";
        }
        if (hasColor) {
            sql += ", Color ";
        }
        if (!extra.equals("")) {
            sql += ", " + extra;
        }
        // extraFields columns are appended last, each matched by one placeholder from
        // buildExtraPlaceholders.
        sql += buildExtraColumns();
        sql += " )values( " +
                " ?, ?, ?, ?, ?, ?, " +
                " ?, ?, ?, ? ";
        if (hasOrder) {
            sql += ", ? ";
        }
        if (hasColor) {
            sql += ", ? ";
        }
        if (!extra.equals("")) {
            sql += ", ? ";
        }
        sql += buildExtraPlaceholders();
        sql += " ) ";

        ArbDbStatement statement = AppDatabase.getDatabase().compileStatement(sql);
        int cur = 1;
        statement.bindInt(cur++, newId);
        statement.bindGuid(cur++, itemGuid);
        statement.bindStr(cur++, code);
        statement.bindStr(cur++, name);
        statement.bindStr(cur++, latinName);
        statement.bindStr(cur++, notes);
        statement.bindBool(cur++, isView);
        statement.bindInt(cur++, securityLevel);
        statement.bindDateTime(cur++, AppDatabase.getDateTimeNow());
        statement.bindGuid(cur++, AppDatabase.userGuid);
        if (hasOrder) {
            statement.bindInt(cur++, ArbConvert.StrToInt(orderEdit.getText().toString()));
        }
        if (hasColor) {
            statement.bindInt(cur++, colorValue);
        }
        if (!extra.equals("")) {
            statement.bindStr(cur++, fieldEdit.getText().toString());
        }
        // both hooks receive the index of the last bound parameter
        cur = bindOrderParam(statement, cur - 1);
        // bindExtraValues gets the last bound index, so it binds the first extra field at cur + 1,
        // in extraFields order; nothing else here binds those placeholders.
        bindExtraValues(statement, cur);
        statement.executeInsert();

        if (hasCard) {
            saveCardImage(itemGuid);
        }

        onRecordSaved(itemGuid);

        AppDatabase.showMessage(R.string.meg_added_successfully);
        return true;
    }

    /**
     * Override to bind the extraFields values on insert; the first free parameter is cur + 1.
     */
    public void bindExtraValues(ArbDbStatement statement, int cur) {
    }

    /**
     * Both save methods call this hook with the last bound index; an override that binds more must
     * return the new last index, because update places the GUID after it.
     */
    public int bindOrderParam(ArbDbStatement statement, int cur) throws Exception {
        return cur;
    }

    /**
     * Update-only hook with the same index contract, called after bindOrderParam.
     */
    public int bindGuidIndex(ArbDbStatement statement, int cur) {
        return cur;
    }

    /**
     * Called with the saved row's GUID after a successful insert or update, before the success
     * message.
     */
    public void onRecordSaved(String recordGuid) {
    }

    /** Hook before the record's row is written; recordGuid is the row's GUID. */
    public void prepareRecord(String recordGuid) {
    }

    /**
     * Runs in onCreate before the layout is built, so an override can set flags such as hasOrder
     * or hasCard, or register extra fields, which setupLayout and the SQL builders then read.
     */
    public void prepareCard() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while preparing or laying out the card is logged as DB122, and the card is
        // closed through errorSettingClose.
        try {
            prepareCard();
            setupLayout();
        } catch (Exception ex) {
            ArbGlobal.addError("DB122", ex);
            errorSettingClose();
        }
    }

    /**
     * Inflates the shared card layout, runs startSetting, then hides the order, image and
     * extra-field rows the card does not use.
     */
    public void setupLayout() {
        setContentView(R.layout.arb_db_card_general);

        startSetting();

        if (!hasOrder) {
            findViewById(R.id.layoutOrder).setVisibility(View.GONE);
        }
        if (!hasCard) {
            findViewById(R.id.layoutImage).setVisibility(View.GONE);
        }
        final String extra = extraColumn;
        // The extra field's label is the translated column name.
        if (extra.equals("")) {
            findViewById(R.id.layoutField).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.textField)).setText(AppDatabase.translate(extra));
        }
    }

    @Override
    public boolean validateInput() {
        try {
            // Code is required only when the card has a code control, and name is always required;
            // any exception counts as invalid input.
            final String code = codeEdit != null ? codeEdit.getStr().trim() : "";
            final String name = nameEdit.getText().toString().trim();

            if (codeEdit != null && code.equals("")) {
                AppDatabase.showMessage(R.string.meg_check_code);
                return false;
            }
            if (name.equals("")) {
                AppDatabase.showMessage(R.string.meg_check_name);
                return false;
            }
            return super.validateInput();
        } catch (Exception err) {
            ArbGlobal.addError("DB125", err);
            return false;
        }
    }

    @Override
    public boolean validateBeforeSave() throws Exception {
        ArbGlobal.addMes("isBeforeTransactionSave:General00");
        final String code = codeEdit != null ? codeEdit.getStr().trim() : "";
        final String name = nameEdit.getStr().trim();
        // Another row in the table and extraWhere with the same code stops the save. With
        // automatic codes on, a generated code that is itself unique is put into the code control
        // on the UI thread and the user is asked to save again, so this save still returns false.
        if (codeEdit != null && (!AppDatabase.isUnique(tableName, code, currentGuid, extraWhere))) {
            if (isEnableAutomaticCode || autoCodeEnabled) {
                final String newCode = CodeGenerator.generateCodeWhere(tableName, extraWhere);
                if (AppDatabase.isUnique(tableName, newCode, currentGuid, extraWhere)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                codeEdit.setStr(newCode);
                                showMesDialog(R.string.mes_card_code_has_updated_save_again);
                            } catch (Exception err) {
                                ArbGlobal.addError("DB126", err);
                            }
                        }
                    });
                    return false;
                } else {
                    // The generated code is taken as well, so the duplicate code is reported.
                    showMesDialog(R.string.repeater_code);
                    return false;
                }
            } else {
                showMesDialog(R.string.repeater_code);
                return false;
            }
        }
        // The name check runs unless repeated names are allowed or the card turned it off.
        if (!skipCheck && !skipNameCheck) {
            boolean isNameUnique;
            try {
                // Counts other rows whose upper-cased Name equals the upper-cased input, so Tea
                // and TEA clash; extraWhere narrows the search as it does for codes.
                String where = " GUID <> '" + currentGuid + "' and upper(Name) = '"
                        + ArbGlobal.restoreCurrectSQL(name.toUpperCase()) + "' ";
                if (!extraWhere.equals("")) {
                    where = where + " and " + extraWhere;
                }
                isNameUnique = AppDatabase.getDatabase().getCount(tableName, where) == 0;
            } catch (Exception err) {
                ArbGlobal.addError("DB242", err);
                isNameUnique = false;
            }
            if (!isNameUnique) {
                showMesDialog(R.string.repeater_name);
                return false;
            }
        }
        return super.validateBeforeSave();
    }

    @Override
    public final void onCardClosed() {
        super.onCardClosed();
    }

    @Override
    public void clearFields(boolean disableAutomaticCode) {
        super.clearFields(disableAutomaticCode);
        // Refreshes the view after the base class resets the controls.
        refreshView();
    }

    @Override
    public final void onSubmitAccepted(final boolean hasChanged, final boolean isShouldReload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With isNewAfterAdd, a changed save starts a blank card; without it, a reload
                    // request reopens the saved row through itemGuid and switches to state 3; in
                    // any other case nothing is refreshed.
                    if (hasChanged && AppOptions.isNewAfterAdd) {
                        clearFields(true);
                    } else if (isShouldReload && !AppOptions.isNewAfterAdd) {
                        loadRecordById(itemGuid, -1);
                        changeState(3);
                    } else {
                        // Returning here skips refreshView below.
                        return;
                    }

                    refreshView();
                } catch (Exception err) {
                    ArbGlobal.addError("DB126", err);
                }
            }
        });
    }

    @Override
    public void onDeleteResult(final boolean status, boolean hasChanged) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After a successful delete the card is cleared only with isNewAfterModified;
                    // the view is refreshed either way, even after a failed delete.
                    if (status && AppOptions.isNewAfterModified) {
                        clearFields(true);
                    }

                    refreshView();
                } catch (Exception err) {
                    ArbGlobal.addError("DB126", err);
                }
            }
        });
    }

    // ---------------------------------------------------------------- the cards' settings
    // (the names the cards use; the usage checks go to the list DeleteCardTask checks)
    public boolean hasExtraFields = false, isTree = false, hasTabs = false, hasBarcodes = false,
            hasExtraLayout = false, hasNumberField = true, hasBranchField = true, needsLayout = false, autoCodeEnabled = false,
            skipNameCheck = false, linkCheckEnabled = false, editOnChange = false, isReady = false, recordReady = false,
            controlsReady = false, setupDone = false, compactMode = false;
    public String barcodeField = "", barcodeField2 = "", barcodeField3 = "", barcodeField4 = "", barcodeField5 = "";
    public String recordDescription = "", codeWhere = "", codeFieldName = "Code", filterWhere = "",
            filterCondition = "", searchField = "", secondSearchField = "";

    /** Records of table point at this card's record (its usage blocks a delete). */
    public final void addLinkedTable(String table) {
        addItem(table);
    }

    /** Records of table point at this card's record through column. */
    public final void addLinkedTable(String table, String column) {
        addItemPair(table, column);
    }

    /**
     * Every method in this block is an alternate name: single-table forms forward to addItem and
     * table-and-column forms to addItemPair, so which one a card calls makes no difference.
     */
    public final void addLinkedTableField(String table, String column) {
        addItemPair(table, column);
    }

    public final void addDependentTable(String table) {
        addItem(table);
    }

    public final void addRelatedTable(String table) {
        addItem(table);
    }

    public final void addRelatedTable(String table, String column) {
        addItemPair(table, column);
    }

    public final void addUsedTable(String table) {
        addItem(table);
    }

    public final void addUsedField(String table, String column) {
        addItemPair(table, column);
    }

    public final void addDependency(String table, String column) {
        addItemPair(table, column);
    }

    public final void addUsageCheck(String table, String column) {
        addItemPair(table, column);
    }

    public final void setParentLink(String table, String column) {
        addItemPair(table, column);
    }

    public final void setTableKey(String table, String column) {
        addItemPair(table, column);
    }

    public final void setRelatedTable(String table) {
        addItem(table);
    }

    public final void setParentTable(String table) {
        addItem(table);
    }

    public final void setRoleTable(String table) {
        addItem(table);
    }

    public final void setGroup(String table) {
        addItem(table);
    }

    public final void setModuleName(String table) {
        addItem(table);
    }

    /** Another column the card reads and saves with its record. */
    public final void addColumn(String columnName) {
        addExtraField(columnName);
    }

    public final void addField(String columnName) {
        addExtraField(columnName);
    }

    /** The card's rights under key (setupPermissions under the names the cards use). */
    public final void setCardKey(String key, boolean allowWhenLocked, boolean forceReadOnly) {
        setupPermissions(key, allowWhenLocked, forceReadOnly);
    }

    /**
     * initCard and setupCard are further names for setCardKey.
     */
    public final void initCard(String key, boolean allowWhenLocked, boolean forceReadOnly) {
        setupPermissions(key, allowWhenLocked, forceReadOnly);
    }

    public final void setupCard(String key, boolean allowWhenLocked, boolean forceReadOnly) {
        setupPermissions(key, allowWhenLocked, forceReadOnly);
    }

    /**
     * getAddLevel returns getAddAccess; getEditLevel and getEditAccess both return
     * getModifyAccess.
     */
    public final AccessLevel getAddLevel() {
        return getAddAccess();
    }

    public final AccessLevel getEditLevel() {
        return getModifyAccess();
    }

    public final AccessLevel getEditAccess() {
        return getModifyAccess();
    }

    public final void setCompactMode(boolean compact) {
        compactMode = compact;
    }

    /** Starts the card on a new record. */
    public final void refreshCard() {
        clearFields(true);
    }

    /**
     * Raw list of ExtraField in registration order; that order fixes the column order in every SQL
     * builder below, and so the order in which the hooks must bind.
     */
    public final ArrayList extraFields = new ArrayList();

    /**
     * Each call appends a field, and a repeated name is added twice; every SELECT, INSERT and
     * UPDATE built afterwards reads the list again.
     */
    public final void addExtraField(String columnName) {
        ExtraField ef = new ExtraField();
        ef.columnName = columnName;
        extraFields.add(ef);
    }

    /**
     * Yields ", A, B" for fields A and B, or an empty string for none, so it can follow the fixed
     * SELECT list directly.
     */
    public final String buildExtraSelectColumns() {
        String result = "";
        for (int i = 0; i < extraFields.size(); i++) {
            ExtraField ef = (ExtraField) extraFields.get(i);
            result += ", " + ef.columnName;
        }
        return result;
    }

    /**
     * Produces the same text as buildExtraSelectColumns, used for the INSERT column list.
     */
    public final String buildExtraColumns() {
        String result = "";
        for (int i = 0; i < extraFields.size(); i++) {
            ExtraField ef = (ExtraField) extraFields.get(i);
            result += ", " + ef.columnName;
        }
        return result;
    }

    /**
     * One ", ? " per field, e.g. ", ? , ? " for two.
     */
    public final String buildExtraPlaceholders() {
        String result = "";
        for (int i = 0; i < extraFields.size(); i++) {
            result += ", ? ";
        }
        return result;
    }

    /**
     * Gives ", Name = ? " per field for the UPDATE set list, and an empty string when there are
     * none.
     */
    public String buildSetClause() {
        String result = "";
        for (int i = 0; i < extraFields.size(); i++) {
            ExtraField ef = (ExtraField) extraFields.get(i);
            result += ", " + ef.columnName + " = ? ";
        }
        return result;
    }

    /**
     * Hook run on the UI thread while the controls are filled and the cursor is still open, so an
     * override can read its extra columns from it.
     */
    public void loadExtraValues(ArbDbCursor record) throws Exception {
    }

    @Override
    public void loadRecordById(final String guidValue, int idValue) {
        final String extra = extraColumn;
        try {
            // currentGuid is set before the query, so it holds guidValue even when no row is
            // found.
            currentGuid = guidValue;

            String condition = " where GUID = '" + guidValue + "'";

            String sql =
                    " SELECT Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID ";
            if (hasOrder) {
                sql = sql + " , Ord ";
            }
            if (hasColor) {
                sql = sql + " , Color ";
            }
            if (!extra.equals("")) {
                sql = sql + " , " + extra;
            }
            sql += buildExtraSelectColumns();
            sql = sql + " from " + tableName + condition;

            // When a row is found, the UI-thread runnable's finally block closes the cursor after
            // the controls are filled.
            final ArbDbCursor record = AppDatabase.getDatabase().rawQuery(sql);
            record.moveToFirst();
            if (!record.isAfterLast()) {
                // Number, Name and LatinName are captured here, before the controls are filled on
                // the UI thread.
                readRecordFields(record);
                currentId = record.getInt("Number");
                oldName = record.getStr("Name");
                oldLatinName = record.getStr("LatinName");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new HighlightTotalRunnable(GeneralCardActivity.this, currentId, false));
                            if (codeEdit != null) {
                                codeEdit.setText(record.getStr("Code"));
                            }
                            nameEdit.setStr(record.getStr("Name"), readOnly);
                            // A Latin name equal to the name is shown empty; saving it empty
                            // stores the name again, so the pair survives a round trip.
                            if (!record.getStr("Name").equals(record.getStr("LatinName"))) {
                                latinNameEdit.setStr(record.getStr("LatinName"), readOnly);
                            } else {
                                latinNameEdit.setText("");
                            }
                            notesEdit.setStr(record.getStr("Notes"), readOnly);
                            isViewCheckBox.setChecked(record.getBool("IsView"));
                            if (hasOrder) {
                                orderEdit.setInt(record.getInt("Ord"));
                            }
                            if (hasColor) {
                                setColor(record.getColor("Color"));
                            }
                            if (!extra.equals("")) {
                                String value = "";
                                // A missing extra column is logged as DB048 and shows an empty
                                // value instead of aborting the load.
                                try {
                                    value = record.getStr(extra);
                                } catch (Exception err) {
                                    ArbGlobal.addError("DB048", err);
                                }
                                fieldEdit.setText(value);
                            }
                            loadExtraValues(record);
                            if (hasCard) {
                                loadCardImage(guidValue);
                            }

                            refreshView();
                        } catch (Exception err) {
                            // A failure while filling the controls is logged as DB189, reported
                            // and leaves a blank card.
                            ArbGlobal.addError("DB189", err);
                            showMesDialog(err);
                            clearFields(true);
                        } finally {
                            record.close();
                        }
                    }
                });
            } else {
                // With no row for this GUID, the card is marked with id -1 and only refreshed.
                currentId = -1;
                refreshView();
            }

        } catch (Exception err) {
            // Query errors are logged as DB049, shown, and the card is reset to a blank record.
            ArbGlobal.addError("DB049", err);
            showMesDialog(err);
            clearFields(true);
        }
    }
}
