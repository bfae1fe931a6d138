/*
 * Edits a journal-style bond of one pattern. onCreate reads the BondsPatterns row named by the
 * PatternsGUID extra into recycleState, narrows those flags by app settings, and lets startSetting
 * scope the base editor to that pattern before loadExtras runs. loadRecordById reads the Bonds
 * header, then the entry's lines except the header account's own line. It fills the form on the UI
 * thread and closes both cursors there. The merge button lists POS bonds whose ExportGUID equals
 * the current bond. Its long press offers clear, cancel or reload through listener classes that
 * receive this activity. setOriginEntry stores selectedGuid, which clickOrigin uses to open the
 * linked EntryBonds record.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.BondMenu;
import app.main.BondsClearListener;
import app.main.BondsItemListener;
import app.main.BondsReloadListener;
import app.main.JournalEntryEdit;
import app.main.NoOpClickListener;

import app.pos.tables.PosBillList;

import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.FileStorage;
import acc.db.arbdatabase.SearchDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class Bonds extends JournalEntryEdit {

    public static final int baseValue = 0;

    /** The GUID merged POS bonds carry as ExportGUID: the loaded bond's. */
    public String exportGUID = "00000000-0000-0000-0000-000000000000";

    public final String getCurrentGuid() {
        return currentGuid;
    }

    /** Loads the current bond again (after its merged POS bonds changed). */
    public final void reloadData() {
        try {
            // currentId is passed in the type slot of loadRecordById; on failure the error is
            // logged as Acc1161 and the form keeps its current content.
            loadRecordById(currentGuid, currentId);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1161", ex);
        }
    }

    /** Redraws the entry lines and their totals row. */
    public final void refreshTotals() {
        detailsAdapter.notifyDataSetChanged();
    }

    @Override
    public final String getReportFileName(boolean isPrint) {
        // smartMode 1 selects the "BondSmart" base name, any other value "Bond"; the run index and
        // language flag are passed to applyLanguageSuffix with either one.
        int index = AppSettings.getRunIndex(isPrint);
        boolean hasAlt = AppUtil.isFlagSet();
        if (detailsAdapter.smartMode == 1)
            return FileStorage.applyLanguageSuffix(index, "BondSmart", hasAlt);

        return FileStorage.applyLanguageSuffix(index, "Bond", hasAlt);
    }

    @Override
    public final void loadRecordById(String GUID, int type) throws Exception {
        super.loadRecordById(GUID, type);
        lastDetailIndex = -1;

        // EntryNum comes from a subquery on the linked EntryBonds row and is NULL when EntryGUID
        // matches none.
        String sql = " select GUID, EntryGUID, Number, Date, CurrencyGUID, CurrencyVal, Notes, "
                + "SecurityID, IsRecycleBin, ModifiedDate, UserGUID, AccountGUID, NumberRegester, IsImport, "
                + " (select Number from EntryBonds where EntryBonds.GUID = Bonds.EntryGUID) as EntryNum "
                + " from Bonds ";

        sql += " where GUID = '" + GUID + "'";

        // The queries run on the calling thread; only the form updates are posted to the UI
        // thread.
        final ArbDbCursor cursor = AppUtil.getDb().rawQuery(sql);
        cursor.moveToFirst();

        // When GUID matches no bond, the form is left as it was.
        if ((!cursor.isAfterLast())) {

            readRecordFields(cursor);
            // exportGUID takes the GUID that readRecordFields has just stored in currentGuid.
            exportGUID = currentGuid;

            String entryGuid = cursor.getGuid("EntryGUID");
            String accGuid = cursor.getGuid("AccountGUID");

            // Lines on the header account are excluded, so the grid shows only the counterpart
            // lines. For example, an entry with cash (the header account) credited 100 and an
            // expense debited 100 shows just the expense line. Missing tax or cost rows default to
            // 0 or '', but a line whose currency is missing is dropped by the inner join.
            String itemsSql = " select it.Number as Number, it.GUID as GUID, it.ParentVatGUID, it.AccountGUID as AccountGUID, "
                    + "Accounts.Code as AccountCode, Accounts." + AppUtil.getLangColumn() + " as AccountName, "
                    + "Currency.Code as CurrencyCode, Currency." + AppUtil.getLangColumn() + " as CurrencyName, "
                    + "Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + AppUtil.getLangColumn() + ", '') as CostName, "
                    + "it.Debit as Debit, it.Credit as Credit, it.CostGUID, it.CurrencyGUID, it.CurrencyVal, it.Notes as Notes  "
                    + ", Accounts.Type as AccType, Accounts.TaxGUID  "
                    + ", Coalesce(Taxes.Price, 0) as TaxPrice  "
                    + ", Coalesce(Taxes.Type, 0) as TaxType  "
                    + "from EntryBondsItems as it  "
                    + "inner join Accounts on Accounts.GUID = it.AccountGUID  "
                    + "inner join Currency on Currency.GUID = it.CurrencyGUID  "
                    + "left join Taxes on Taxes.GUID = Accounts.TaxGUID  "
                    + "left join Cost on Cost.GUID = it.CostGUID  "
                    + "where it.ParentGUID = '" + entryGuid + "' and it.AccountGUID <> '" + accGuid + "' order by it.Number ";

            // The runnable's finally closes this cursor through closeCursor, so
            // refreshDetails(true) must consume it before then.
            detailsAdapter.cursor = AppUtil.getDb().rawQuery(itemsSql);

            this.runOnUiThread(new Runnable() {
                public void run() {
                    // the state is restored only when loading the record failed
                    boolean failed = false;
                    try {

                        String guid = "";
                        boolean isImportted;

                        String date = cursor.getDate("Date");
                        dateEdit.setDate(date);

                        String accountGUID = cursor.getGuid("AccountGUID");
                        referenceEdit.setText(cursor.getStr("NumberRegester"));

                        accountEdit.setGUID(accountGUID);
                        notesEdit.setText(cursor.getStr("Notes"));
                        currencySpinner.selectByGuid(cursor.getGuid("CurrencyGUID"));
                        // currencyIndex is read back from the spinner after the GUID selection
                        // rather than taken from the cursor.
                        currencyIndex = currencySpinner.getIndex();
                        conversionFactorTotal.setPrice(cursor.getDouble("CurrencyVal"));

                        // A read-only form always passes false for the import flag, whatever
                        // IsImport holds.
                        isImportted = isReadOnly ? false : cursor.getBool("IsImport");

                        guid = cursor.getGuid("EntryGUID");

                        int entNum = cursor.getInt("EntryNum");
                        setOriginEntry(entNum, guid);

                        updateButtons(isImportted, false);

                        refreshDetails(true);

                        refreshTotals();
                        refreshView();

                    } catch (Exception ex) {
                        // The flag makes the finally block reset the form only after both cursors
                        // are closed. Because this runnable is already on the UI thread, the
                        // nested runOnUiThread runs resetFormOnUi at once.
                        failed = true;
                        ArbGlobal.addError("Acc566", ex);
                        showMesDialog(com.taldavik.delivery.R.string.mes_there_error_with_transition, ex.getMessage());

                    } finally {
                        try {
                            if (cursor != null)
                                cursor.close();

                            detailsAdapter.closeCursor();

                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc566", ex);
                        }

                        if (failed) {
                            Bonds.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    resetFormOnUi();
                                }
                            });
                        }
                    }

                }
            });
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Cleared before super.onCreate; this class calls loadExtras itself as the last step, once
        // the pattern and settings are in place.
        loadExtrasOnStart = false;
        super.onCreate(savedInstanceState);

        try {

            if (AppSettings.screenLandscape)
                setContentView(com.taldavik.delivery.R.layout.bonds_landscape);
            else
                setContentView(com.taldavik.delivery.R.layout.bonds_portrait);

            bondPatternGuid = getExtrasGUID("PatternsGUID");

            String sql = " select * from BondsPatterns where GUID = '" + bondPatternGuid + "' ";

            ArbDbCursor cursor = null;

            try {
                cursor = AppUtil.getSqlDb().rawQuery(sql);

                cursor.moveToFirst();
                // With no matching pattern the screen is closed through errorSettingClose, and the
                // finally still closes the cursor.
                if ( cursor.isAfterLast() ) {
                    errorSettingClose();
                    return;
                }

                recycleState.title = cursor.getStr(AppUtil.getLangColumn());

                recycleState.isFieldDebit = cursor.getBool("IsFieldDebit");
                recycleState.isFieldCredit = cursor.getBool("IsFieldCredit");
                recycleState.isFieldNotes = cursor.getBool("IsFieldNotes");

                recycleState.isCostCenter = cursor.getBool("IsCostCenter");
                recycleState.isCostAccBoth = cursor.getBool("IsCostAccBoth");

                recycleState.isFieldVatValue = cursor.getBool("IsFieldVATValue");
                recycleState.isFieldVatRate = cursor.getBool("IsFieldVATRate");

                recycleState.isCalVat = cursor.getBool("IsCalVAT");
                recycleState.isReadOnlyVat = cursor.getBool("IsReadOnlyVAT");

                recycleState.defVatAccGuid = cursor.getGuid("DefVatAccGUID");

                recycleState.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
                recycleState.isFieldCurrency = cursor.getBool("IsFieldCurrency");
                recycleState.isFieldTie = cursor.getBool("IsFieldTie");
                boolean isFieldEquivalent = cursor.getBool("IsFieldEquivalent");

                recycleState.isEntryEachItem = cursor.getBool("IsEntryEachItem");
                recycleState.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");
                recycleState.isForceCostCenter = cursor.getBool("IsForceCostCenter");
                recycleState.isAllowModifiedDate = cursor.getBool("IsAllowModifiedDate");
                boolean isAllowModifiedTime = cursor.getBool("IsAllowModifiedTime");
                recycleState.isAutoPostingAccounts = cursor.getBool("IsAutoPostingAccounts");

                recycleState.isDeleteFinal = cursor.getBool("IsDeleteFinal");

                recycleState.isNotChangeAccount = cursor.getBool("IsNotChangeAccount");

                recycleState.defCostGuid = cursor.getGuid("DefCostGUID");
                recycleState.defAccGuid = cursor.getGuid("DefAccGUID");
                recycleState.defAccFaceGuid = cursor.getGuid("DefAccFaceGUID");

                recycleState.type = cursor.getInt("Type");

                recycleState.isShowUserOnlyBonds = cursor.getBool("IsShowUserOnlyBonds");
                recycleState.color1 = AppUtil.colorToHex(cursor.getColor("Color1"));
                recycleState.color2 = AppUtil.colorToHex(cursor.getColor("Color2"));

            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // Without receipt printing, final deletion is off, so useRecycleBin below always
            // becomes true.
            if (!AppSettings.canPrintReceipt())
                recycleState.isDeleteFinal = false;

            // filterByParent is set only when the face account has at least one child account.
            if (!recycleState.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
                String query = "ParentGuid = '" + recycleState.defAccFaceGuid + "'";
                int count = AppUtil.getSqlDb().getCount("Accounts", query);
                if (count > 0)
                    filterByParent = true;
            }

            // Without a default VAT account, all three VAT fields are switched off, whatever the
            // pattern says.
            if (recycleState.defVatAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                recycleState.isFieldVatValue = false;
                recycleState.isFieldVatRate = false;
                recycleState.isCalVat = false;

            }

            if ( !AppSettings.isPartCurrency) {
                recycleState.isFieldCurrency = false;
                recycleState.isFieldTie = false;
            }

            if (!AppSettings.canManageStock())
                recycleState.isCostCenter = false;

            // startSetting must follow the flag adjustments because it reads bondPatternGuid and
            // recycleState.isShowUserOnlyBonds.
            titleText2 = recycleState.title;
            startSetting();

            // isReadOnly here is the value left by startSetting, which sets it to false before
            // setupPermissions.
            if ( !isReadOnly ) {
                ArbDbButton but = ((ArbDbButton) findViewById(com.taldavik.delivery.R.id.butIntegratedBonds));
                but.setOnClickListener(new MergeClickListener());
                but.setOnLongClickListener( new CancelMergerLongClickListener() );

                but.setIcon( com.taldavik.delivery.R.drawable.but_merger );

            }

            useRecycleBin = !recycleState.isDeleteFinal;

            refreshView();

            gravityLayoutView(com.taldavik.delivery.R.id.layoutTitleMain);
            gravityLayoutView(com.taldavik.delivery.R.id.layoutTitleItems);

            if (getNewAccess() == AccessLevel.Block)
                findViewById(com.taldavik.delivery.R.id.layoutSave).setVisibility(View.GONE);

            ImageView imageMain = ((ImageView) findViewById(com.taldavik.delivery.R.id.imageMenu));

            imageMain.setImageResource(com.taldavik.delivery.R.drawable.arb_db_menu);

            imageMain.setOnClickListener(new MenuClickListener());

            // && binds tighter than ||, so the items layout is hidden when the drawer is open,
            // when the user can neither add nor modify this pattern, or when accountMode is 10.
            // For example, canAdd true with canModify false keeps it visible.
            if ( AppSettings.isCashDrawerOpen ||
                    !BillingUtils.canAdd(bondPatternGuid)
                    && !BillingUtils.canModify(bondPatternGuid) || BillingUtils.accountMode == 10)
                findViewById(com.taldavik.delivery.R.id.layout_entry_details_items).setVisibility(View.GONE);

            loadExtras();

        } catch (Exception ex) {
            // Any setup failure is logged as Acc211 and closes the screen.
            ArbGlobal.addError("Acc211", ex);
            errorSettingClose();
        }
    }

    @Override
    public final void startSetting() {
        tableName = "Bonds";

        // defaultFilter is only the pattern match, while extraWhere also excludes recycle-bin rows
        // and may restrict rows by editor.
        defaultFilter = " (BondsPatternsGUID = '" + bondPatternGuid + "') ";
        extraWhere = " (BondsPatternsGUID = '" + bondPatternGuid + "') and (IsRecycleBin = 0) ";

        // For non-admins on such a pattern, only bonds whose EditorGUID is the current user
        // remain.
        if (recycleState.isShowUserOnlyBonds && !BillingUtils.isAdmin)
            extraWhere += " and (EditorGUID = '" + AppUtil.currentUserGuid + "') ";

        isReadOnly = false;

        setupPermissions(bondPatternGuid, true, false);

        // The base setup runs last so it sees tableName and both filters.
        super.startSetting();
    }

    @Override
    public final void clear() {
        super.clear();

        // Number -1 hides the origin layout, and the all-zero GUID replaces selectedGuid.
        setOriginEntry(-1, "00000000-0000-0000-0000-000000000000");
        changeBalance("00000000-0000-0000-0000-000000000000");
    }

    @Override
    public void clickOrigin(View view) {
        try {

            // Both the stored entry GUID and view rights on "entry_bonds" are required; otherwise
            // the click does nothing.
            if (!selectedGuid.equals("00000000-0000-0000-0000-000000000000")
                    && BillingUtils.canView("entry_bonds")) {

                Intent bonds = new Intent(this, EntryBonds.class);
                bonds.putExtra("GUID", selectedGuid);

                this.startActivity(bonds);

            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc529", ex);

        }
    }

    @Override
    public final void regenerateDetailGuids() throws Exception {
        super.regenerateDetailGuids();
        // After new detail GUIDs are made, the origin link is dropped, so the record no longer
        // points at the previous entry.
        setOriginEntry(0, "00000000-0000-0000-0000-000000000000");
    }

    public final void setOriginEntry(int entryNumber, String entryGuid) {

        try {

            selectedGuid = entryGuid;

            // A number of 0 or less, or missing view rights, hides the whole origin layout; the
            // button's own visibility is only ever set to visible.
            if (entryNumber > 0 && BillingUtils.canView("entry_bonds") ) {
                findViewById(com.taldavik.delivery.R.id.layoutOrigin).setVisibility(View.VISIBLE);

                originButton.setText(getLang(com.taldavik.delivery.R.string.entry_bonds) + ": "
                        + Integer.toString(entryNumber));

                originButton.setVisibility(View.VISIBLE);

            } else {

                findViewById(com.taldavik.delivery.R.id.layoutOrigin).setVisibility(View.GONE);

            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc475", ex);
        }
    }

    public final class MergeClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            try {

                // The columns are aliased to what PosBillList reads: Number doubles as Code and
                // Hold, and DateTime becomes Name. Only POS bonds whose ExportGUID is the current
                // bond are listed.
                String mag =  " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, Notes as Notes from PosBonds " +
                        " where ExportGUID = '" + currentGuid + "'";

                SearchDialog searchDialog = new SearchDialog(Bonds.this);
                PosBillList listView = new PosBillList(8);
                listView.loadRows(null, searchDialog.dialog, AppUtil.getDb(), mag, true, "", "Name", -1,
                        AppSettings.isShowImageCard);
                searchDialog.showDialog(listView, true);
                // The callback is assigned after showDialog, so the listener gets this activity
                // and the dialog once the list is on screen.
                listView.callback = new BondsItemListener(Bonds.this, searchDialog);

            } catch (Exception ex) {
                ArbGlobal.addError("Acc136", ex);

            }
        }

    }

    public final class CancelMergerLongClickListener implements View.OnLongClickListener {

        @Override
        public final boolean onLongClick(View view) {
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(Bonds.this);

                builder.setMessage(getLang(com.taldavik.delivery.R.string.meg_want_cancel_merger_bond));
                builder.setCancelable(false);
                // The positive button goes to BondsClearListener, the neutral one does nothing,
                // and the negative one, labelled print, goes to BondsReloadListener.
                builder.setPositiveButton(getLang(com.taldavik.delivery.R.string.acc_ok),
                        new BondsClearListener( Bonds.this));

                builder.setNeutralButton( getLang(com.taldavik.delivery.R.string.acc_cancel),
                        new NoOpClickListener());

                builder.setNegativeButton( getLang(com.taldavik.delivery.R.string.print),
                new BondsReloadListener( Bonds.this));

                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc1160", ex);
            }

            // True is returned even when building the dialog failed, so the long press is always
            // consumed and no click follows it.
            return true;
        }

    }


    public final class MenuClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            try {
                (new BondMenu()).openMenu(Bonds.this, view);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc955", ex);
            }
        }
    }

}
