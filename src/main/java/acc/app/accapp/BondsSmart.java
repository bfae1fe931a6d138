/*
 * Runs a form for one voucher-style record that holds an account, a counter (face) account, one
 * amount, optional VAT, a currency with its rate and a cost center, all shaped by one
 * BondsPatterns row. onCreate reads that pattern into recycleState, and startSetting binds the
 * widgets and listeners before handing control to the base class. Edits to amount, VAT rate or VAT
 * value call onPrepareReport, which recomputes VAT and the totals; listenForChanges stops text
 * watchers from reacting to text set by code. Saving goes through insert/update to
 * insertBond/updateBond, which write the Bonds row and then call saveEntry to post the entry lines
 * through BondEntryAdapter. loadRecordById folds the stored bond and its entry lines into one
 * ItemRecord, and fillFromRecord pushes it back into the widgets on the UI thread.
 */
package acc.app.accapp;

import app.main.BillBaseActivity;
import app.main.BillingUtils;
import app.main.BondEntryAdapter;
import app.main.PrintMenu;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.ArbDbEditButton;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.FileStorage;
import acc.db.arbdatabase.ItemRecord;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.ProductRecord;
import acc.db.arbdatabase.RowData;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Most widget fields below are public and assigned in startSetting, so they stay null until
 * onCreate has called it; code that runs earlier must not touch them.
 */
public class BondsSmart extends BillBaseActivity {

    //Field

    public ArbDbButton originButton;
    public static final int DefaultIndex = 0;
    public CalendarEdit dateEdit;
    public ArbDbEditButton numberRegesterButton;
    public AccountsEdit accountEdit;
    public AccountsEdit accountFaceEdit;
    /**
     * Set in onCreate when the Accounts table has rows whose ParentGuid is the pattern's default
     * face account. When true, startSetting limits the face-account picker to those child rows,
     * and resetForm leaves the face account unset instead of presetting the parent.
     */
    public boolean hasParentAccount = false;
    public CurrencySpinner currencySpinner;
    public ArbDBEditTotal tieTotal;
    public CostEdit costEdit;
    public ArbDBEditText amountEdit;
    public ArbDBEditText vatValueEdit;
    public ArbDBEditText vatRateEdit;
    /**
     * Gates the VAT text watchers. It stays false until the end of onCreate. onPrepareReport and
     * fillFromRecord turn it off while they write VAT fields from code, so those writes do not
     * re-enter the watchers and wipe the other field.
     */
    public boolean listenForChanges = false;
    public ArbDBEditTotal debitTotal;
    public ArbDBEditTotal creditTotal;
    public ArbDBEditTotal vatTotal;

    /**
     * One adapter is reused for every save. saveEntry calls setup, then fillEntries, then
     * postTieEntries, in that order, for each write.
     */
    public final BondEntryAdapter bondsEntryHelper = new BondEntryAdapter();
    /**
     * Holds -1 while the spinner sits on its own selectedIndex. Otherwise it holds the last
     * position whose rate was fetched, so picking the same position again does not overwrite a
     * rate the user typed.
     */
    public int currencyIndex = -1;
    /**
     * Runs whenever a face account is picked. The cost center is refreshed from the account's hold
     * fields, the balance is refreshed for the new GUID, and the account's tax rate is loaded only
     * when the pattern computes VAT.
     */
    private final DbSearchField.OnGuidSetListener onAccountFaceChangeListener = new DbSearchField.OnGuidSetListener() {
        @Override
        public void onGuidChanged(RowData element, String value) {
            applyHoldCostCenter();
            changeBalance(element.guid);
            if (recycleState.isCalVat) {
                applyTaxToBond(element.guid);
            }
        }
    };

    // ────────────────────────────────────────────────
    // Lifecycle
    // ────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The base activity must finish its own creation before the layout is set and the views
        // below are looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_smart);

        // Any exception during setup is logged as Acc163 and the screen is closed through
        // errorSettingClose, so a half-built form is never left showing.
        try {
            // استلام رقم النموذج
            accountGuid = getExtrasGUID("PatternsGUID");

            // The pattern GUID comes from the PatternsGUID intent extra and is quoted into a SQL
            // string literal with quoteSqlText.
            String query = " select * from BondsPatterns where GUID = '" + quoteSqlText(accountGuid) + "' ";

            ArbDbCursor cursor = null;
            try {
                cursor = AppDatabase.getReadDb().rawQuery(query);
                cursor.moveToFirst();

                // If no pattern row matches, the form cannot be configured, so it closes and skips
                // the rest of onCreate. The finally block still closes the cursor.
                if (cursor.isAfterLast()) {
                    errorSettingClose();
                    return;
                }

                // These pattern flags are copied into recycleState. startSetting, refreshViews,
                // onPrepareReport, saveEntry and loadRecordById read them from there later.
                recycleState.name = cursor.getStr(AppDatabase.getNameField());
                recycleState.isFieldDebit = cursor.getBool("IsFieldDebit");
                recycleState.isCostCenter = cursor.getBool("IsCostCenter");
                recycleState.isCostAccBoth = cursor.getBool("IsCostAccBoth");
                recycleState.defAccGuid = cursor.getGuid("DefAccGUID");
                recycleState.defAccFaceGuid = cursor.getGuid("DefAccFaceGUID");
                recycleState.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
                recycleState.type = cursor.getInt("Type");


                recycleState.isFieldVatValue = cursor.getBool("IsFieldVATValue");
                recycleState.isFieldVatRate = cursor.getBool("IsFieldVATRate");
                recycleState.isCalVat = cursor.getBool("IsCalVAT");
                recycleState.defVatAccGuid = cursor.getGuid("DefVatAccGUID");

                recycleState.isFieldCurrency = cursor.getBool("IsFieldCurrency");
                recycleState.isFieldTie = cursor.getBool("IsFieldTie");
                cursor.getBool("IsFieldEquivalent");
                recycleState.isEntryEachItem = cursor.getBool("IsEntryEachItem");
                recycleState.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");
                recycleState.isDeleteFinal = cursor.getBool("IsDeleteFinal");
                recycleState.isNotChangeAccount = cursor.getBool("IsNotChangeAccount");

            } finally {
                if (cursor != null) cursor.close();
            }

            // When receipts cannot be printed, the delete-final flag is cleared before it is
            // copied into useRecycleBin further down.
            if (!AppOptions.canPrintReceipt()) {
                recycleState.isDeleteFinal = false;
            }

            // هل يوجد حسابات أبناء للوسيط المقابل؟
            if (!recycleState.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
                String countQuery = "ParentGuid = '" + quoteSqlText(recycleState.defAccFaceGuid) + "'";
                if (AppDatabase.getReadDb().getCount("Accounts", countQuery) > 0) {
                    hasParentAccount = true;
                }
            }

            // The pattern name becomes the second title line and is also used as the printed title
            // in createAccountInfo.
            titleText2 = recycleState.name;

            // ─── Print button ────────────────────────────────────────
            ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
            // A short press prints straight away through clickPrint. A long press opens the print
            // menu for the other layouts.
            butPrint.setOnClickListener(new PrintClickListener());
            butPrint.setOnLongClickListener(new PrintLongClickListener());
            butPrint.setImage(R.drawable.but_print);

            // ─── Save button ───────────────────────────────────────────────
            ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
            butSave.setOnClickListener(new SaveClickListener());
            butSave.setImage(R.drawable.but_save);

            // ─── Origin button ───────────────────────────────────────────
            originButton = (ArbDbButton) findViewById(R.id.butOrigin);
            originButton.setOnClickListener(new OriginClickListener());
            originButton.setImage(R.drawable.but_bond);

            // ─── Totals ───────────────────────────────────────────────────
            debitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
            creditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
            vatTotal = (ArbDBEditTotal) findViewById(R.id.editVatTotal);

            TextView textCreditTotal = (TextView) findViewById(R.id.textCreditTotal);
            textCreditTotal.setText(getLang(R.string.total));

            // INVISIBLE hides the debit total row but keeps its space in the layout, unlike the
            // GONE calls used for the optional fields below.
            findViewById(R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);

            // ─── Start editor generics ─────────────────────────────────
            startSetting();

            // Taken from the pattern only after the print check above has had its chance to clear
            // it.
            useRecycleBin = recycleState.isDeleteFinal;

            // ─── Visibility ────────────────────────────────
            refreshViews();

            gravityLayoutView(R.id.layoutTitleMain);

            // Multi-currency
            if (!AppOptions.isPartCurrency) {
                findViewById(R.id.textCurrency).setVisibility(View.GONE);
                findViewById(R.id.layoutCurrency).setVisibility(View.GONE);
            }

            // Cost center
            if (!AppOptions.canManageStock() || !recycleState.isCostCenter) {
                findViewById(R.id.textCost).setVisibility(View.GONE);
                findViewById(R.id.editCost).setVisibility(View.GONE);
            }

            // Registry number
            if (!recycleState.isShowNumberRegester) {
                findViewById(R.id.textNumberRegester).setVisibility(View.GONE);
                findViewById(R.id.editNumberRegester).setVisibility(View.GONE);
            }

            // VAT fields
            if (!recycleState.isFieldVatValue) {
                findViewById(R.id.textVatValue).setVisibility(View.GONE);
                findViewById(R.id.editVatValue).setVisibility(View.GONE);
            }
            if (!recycleState.isFieldVatRate) {
                findViewById(R.id.textVatRate).setVisibility(View.GONE);
                findViewById(R.id.editVatRate).setVisibility(View.GONE);
            }
            // The VAT total row is removed only when neither VAT field is shown and the pattern
            // does not compute VAT. When VAT is computed, the total stays visible even with both
            // fields hidden.
            if (!recycleState.isFieldVatValue && !recycleState.isFieldVatRate && !recycleState.isCalVat) {
                findViewById(R.id.layoutVatTotal).setVisibility(View.GONE);
            }

            // Permissions
            if (getNewAccess() == AccessLevel.Block) {
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
            }

            // When recycleState marks VAT as read-only, both VAT edits are locked, so the only VAT
            // values come from applyTaxToBond and onPrepareReport.
            if (recycleState.isVatReadOnly) {
                vatValueEdit.setReadOnly();
                vatRateEdit.setReadOnly();
            }

            TextView textAccounts = (TextView) findViewById(R.id.textAccounts);
            // The label depends on the pattern's direction: debit patterns read as payment, the
            // others as receipt.
            if (recycleState.isFieldDebit) {
                textAccounts.setText(getLang(R.string.payment_account));
            } else {
                textAccounts.setText(getLang(R.string.receipt_account));
            }
            // The amount watcher is not gated by listenForChanges, so every change to the amount,
            // typed or set by code, recomputes VAT and totals. onPrepareReport never writes
            // amountEdit, so this cannot loop.
            amountEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    onPrepareReport();
                }
            });

            // Typing a VAT value clears the rate, so onPrepareReport takes its zero-rate path and
            // keeps the typed value. For example, with amount 100 and rate 15, typing 20 empties
            // the rate and the VAT total shows 20.
            vatValueEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    if (!listenForChanges) {
                        return;
                    }
                    // The flag is dropped before the rate is cleared, so the rate watcher fired by
                    // setText returns at once instead of recalculating.
                    listenForChanges = false;
                    vatRateEdit.setText("");
                    onPrepareReport();
                    listenForChanges = true;
                }
            });

            // A typed rate leads onPrepareReport to recompute the VAT value from the amount and
            // overwrite the value field.
            vatRateEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!listenForChanges) {
                        return;
                    }
                    listenForChanges = false;
                    onPrepareReport();
                    listenForChanges = true;
                }
            });

            // Listening is switched on only now, so text set during setup did not fire the VAT
            // watchers.
            listenForChanges = true;

        } catch (Exception e) {
            ArbGlobal.addError("Acc163", e);
            errorSettingClose();
        }
    }

    // ────────────────────────────────────────────────
    // Setup
    // ────────────────────────────────────────────────

    @Override
    public final void startSetting() {
        // Tells the base form which columns to use. Bonds have no code column, so Number acts as
        // code and Date stands in for both name columns.
        codeField = "Number";
        nameField = "Date";
        latinNameField = "Date";

        // defaultFilter scopes the next-number lookup in insertBond to this pattern. extraWhere
        // adds the IsRecycleBin = 0 condition on top of it.
        defaultFilter = " (BondsPatternsGUID = '" + quoteSqlText(accountGuid) + "') ";

        extraWhere = " (BondsPatternsGUID = '" + quoteSqlText(accountGuid) + "') and (IsRecycleBin = 0) "; // أن يكون حسب نوع الفاتورة

        tableName = "Bonds";

        // Permissions are set up against the pattern GUID, which this class keeps in the
        // accountGuid field.
        setupPermissions(accountGuid, true, false);

        hasLatinName = false;
        hasColor = false;
        hideSearchBox = true;
           useBarcode = true;
           hasCode = false;

           // The card image area is shown only when SettingsActivity enables additional bond data.
           // insertBond and updateBond save the card image only in that case.
           hasCard = SettingsActivity.showAdditionalBond;
           if (hasCard) {
               // نبدأ بإظهار ربكت تضمين الصورة
               findViewById(R.id.include_bill_image).setVisibility(View.VISIBLE);
           }

           dateEdit = (CalendarEdit) findViewById(R.id.editDate);
           dateEdit.setDataSource(this);
           // The date is locked when either the pattern state or the allow_changes_date permission
           // forbids changing it.
           if (!recycleState.canChangeDate || !BillingUtils.canView("allow_changes_date")) {
               dateEdit.setEnabled(false);
           }
           numberRegesterButton = (ArbDbEditButton) findViewById(R.id.editNumberRegester);
        accountEdit = (AccountsEdit) findViewById(R.id.editAccounts);
        accountEdit.infoLabel = (TextView) findViewById(R.id.textAccounts);
        // Both account pickers load leaf accounts only.
        accountEdit.loadLeafAccounts(this);


        // Pattern type 3 only relabels the face-account caption with the employee string. Nothing
        // else in this class branches on it.
        if (recycleState.type == 3) {
            TextView textAccount = (TextView) findViewById(R.id.textAccuntBund);
            textAccount.setText(AppDatabase.getLangString(R.string.employee));
        }
        accountFaceEdit = (AccountsEdit) findViewById(R.id.editAccFace);
        accountFaceEdit.infoLabel = (TextView) findViewById(R.id.textAccuntBund);
        // Each face account carries its IsForceCostCenter and CostGUID values as hold1 and hold2,
        // which applyHoldCostCenter reads.
        accountFaceEdit.hold1Field = "IsForceCostCenter";
        accountFaceEdit.hold2Field = "CostGUID";
        accountFaceEdit.loadLeafAccounts(this);

        // Adds the parent filter, joined with " and " only when a filter is already present. For
        // example, an empty filter becomes (ParentGUID = '…'), while a filter X becomes X and
        // (ParentGUID = '…').
        if (hasParentAccount && !(recycleState.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000"))) {
            if (!accountFaceEdit.extraWhere.equals("")) {
                accountFaceEdit.extraWhere = accountFaceEdit.extraWhere + " and ";
            }
            accountFaceEdit.extraWhere = accountFaceEdit.extraWhere + "(ParentGUID = '" + quoteSqlText(recycleState.defAccFaceGuid) + "')";
        }

        // Patterns that forbid changing the account disable the main account picker. It still
        // takes the default GUID in resetForm.
        if (recycleState.isNotChangeAccount) {
            accountEdit.setEnabled(false);
        }

        amountEdit = (ArbDBEditText) findViewById(R.id.editAmount);
        vatValueEdit = (ArbDBEditText) findViewById(R.id.editVatValue);
        vatRateEdit = (ArbDBEditText) findViewById(R.id.editVatRate);

        currencySpinner = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        costEdit = (CostEdit) findViewById(R.id.editCost);
        costEdit.infoLabel = (TextView) findViewById(R.id.textCost);
        costEdit.loadCosts(this);

        tieTotal = (ArbDBEditTotal) findViewById(R.id.editTie);

        // حدث تغير العملة
        try {
            // Restores the saved spinner choice and records its index, then starts the rate at
            // 1.00. A failure here is logged as Acc1036 and does not stop setup.
            currencySpinner.restoreSelection();
            currencyIndex = currencySpinner.getIndex();
            tieTotal.setPrice(1.00);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1036", e);
        }

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // When the spinner is back on its own selectedIndex, the rate is pinned to 1
                    // and locked, and currencyIndex is reset to -1.
                    if (currencySpinner.selectedIndex == position) {
                        tieTotal.setEnabled(false);
                        tieTotal.setText("1");
                        currencyIndex = -1;
                    } else {
                        tieTotal.setEnabled(true);
                        // The rate is fetched only when the position changes. It is looked up by
                        // currency GUID and the form's current date, and it replaces the rate
                        // field; the field stays editable.
                        if (currencyIndex != position) {
                            currencyIndex = position;
                            double tie = AppDatabase.getCurrencyTie(
                                    currencySpinner.getGUID(),
                                    dateEdit.getDate());
                            tieTotal.setText(BillingUtils.formatAmount(tie, false));
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc520", e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Registered after the face picker is fully set up, so loading its items above did not
        // fire the change handler.
        accountFaceEdit.setOnSetGuid(onAccountFaceChangeListener);

        // The base setup runs last, after every widget and filter above has been assigned.
        super.startSetting();
    }

    // Doubles single quotes so the value stays inside a SQL string literal
    private static String quoteSqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // Sets the VAT rate from the tax linked to the given account
    private void applyTaxToBond(String guid) {
        try {
            String query = " select Accounts.GUID, Accounts." + AppDatabase.getNameField()
                    + " as Name   , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes."
                    + AppDatabase.getNameField()
                    + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from Accounts  left join Taxes on Taxes.GUID = TaxGUID  where Accounts.GUID = '"
                    + quoteSqlText(guid) + "'";
            ArbDbCursor cursor = null;
            try {
                cursor = AppDatabase.getReadDb().rawQuery(query);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    cursor.getGuid("TaxGUID");
                    cursor.getStr("TaxName");
                    double taxPrice = cursor.getDouble("TaxPrice");
                    int taxType = cursor.getInt("TaxType");
                    // A zero tax price leaves the current rate alone. If listenForChanges is on,
                    // setting the rate fires its watcher and so recalculates the VAT value.
                    if (recycleState.isCalVat && taxPrice != 0.0) {
                        if (taxType == 0) {
                            vatRateEdit.setPrice(taxPrice * -1.0);
                        } else {
                            vatRateEdit.setPrice(taxPrice);
                        }
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            // Failures are logged as Acc157 and swallowed, so a bad tax lookup does not block
            // choosing an account.
            ArbGlobal.addError("Acc157", e);
        }
    }

    // ────────────────────────────────────────────────
    // Form reset
    // ────────────────────────────────────────────────

    @Override
    public final void resetForm() {
        final boolean suppressRateChange = true;
        // The base clear runs first; the widget resets below then override it for this form's own
        // fields.
        clearForm(suppressRateChange);
        try {
            costEdit.clearValue();
            notesEdit.setText("");
            amountEdit.setText("");
            vatValueEdit.setText("");
            vatRateEdit.setText("");

            // Uses the pattern's default account when it differs from the zero GUID constant, and
            // otherwise the account box from SettingsActivity.
            if (!recycleState.defAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                accountEdit.setGUID(recycleState.defAccGuid);
            } else {
                accountEdit.setGUID(SettingsActivity.accountBoxId);
            }

            // With child accounts in play the user must pick one of them, so the parent is not
            // preset.
            if (!hasParentAccount) {
                accountFaceEdit.setGUID(recycleState.defAccFaceGuid);
            }

            currencySpinner.restoreSelection();
            numberRegesterButton.clear();
            // Resets the balance display with the zero GUID constant, then reapplies the cost
            // center from whatever the face picker now holds.
            changeBalance("00000000-0000-0000-0000-000000000000");
            applyHoldCostCenter();

            // The origin-entry link stays hidden until showOriginEntry reveals it for a loaded
            // record.
            findViewById(R.id.layoutOrigin).setVisibility(View.GONE);

            refreshViews();

        } catch (Exception e) {
            ArbGlobal.addError("Acc166", e);
        }
    }

    // ────────────────────────────────────────────────
    // Report
    // ────────────────────────────────────────────────

    @Override
    public final void onPrepareReport() {
        // Listening is turned off for the whole recalculation and turned back on in finally, even
        // after an exception. Writes to the VAT value field therefore do not clear the rate
        // through its watcher.
        listenForChanges = false;
        try {
            double amount = amountEdit.getDouble();
            double vatRate = vatRateEdit.getDouble();
            double vatVal = 0.0;
            // A non-zero rate recomputes the VAT value. A negative rate is made positive and
            // passes taxAdd 0; a positive rate passes taxAdd 1. For example, rate -15 with amount
            // -200 calls calcPercentAmount(0, 200, 15).
            if (vatRate != 0) {
                int taxAdd = 0;
                if (vatRate < 0) {
                    vatRate = vatRate * -1.0;
                } else {
                    taxAdd = 1;
                }
                double absAmount = amount;
                if (absAmount < 0)
                    absAmount = absAmount * -1.0;

                // A zero amount leaves vatVal at 0, which still overwrites the value field while
                // the rate is non-zero.
                if ((absAmount != 0) && (vatRate != 0))
                    vatVal = MaterialCostHelper.calcPercentAmount(taxAdd, absAmount, vatRate);

                vatValueEdit.setPrice(vatVal);
            }

            // Re-read from the field so both paths agree: a computed value, or a value the user
            // typed while the rate was empty.
            vatVal = vatValueEdit.getDouble();

            creditTotal.setPrice(amount);
            vatTotal.setPrice(vatVal);

            // Debit patterns color the totals blue and a fixed ARGB color; other patterns color
            // both red.
            if (recycleState.isFieldDebit) {
                creditTotal.setTextColor(Color.BLUE);
                debitTotal.setTextColor(0xFF069006);
            } else {
                creditTotal.setTextColor(Color.RED);
                debitTotal.setTextColor(Color.RED);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc570", e);
        } finally {
            listenForChanges = true;
        }
    }

    // ────────────────────────────────────────────────
    // Click handlers
    // ────────────────────────────────────────────────

    public void clickAddItems(View v) { }

    /**
     * Opens the linked entry only when selectedGuid holds a GUID other than the zero GUID constant
     * and the user may view entry_bonds.
     */
    public void clickOrigin(View view) {
        try {
            if (!selectedGuid.equals("00000000-0000-0000-0000-000000000000") && BillingUtils.canView("entry_bonds")) {
                Intent intent = new Intent(this, EntryBonds.class);
                intent.putExtra("GUID", selectedGuid);
                startActivity(intent);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc529", e);
        }
    }

    /**
     * Passes true as the last printBond argument, so an editable form is validated and saved
     * before printing.
     */
    public void clickPrint(View view) {
        final boolean isLatin = false;
        final boolean printPreview = SettingsActivity.printPreview;
        final boolean addHeader = false;
        boolean doReport= true;
        printBond(view, isLatin, printPreview, addHeader, doReport);
    }

    public void clickSetting(View v) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    // ────────────────────────────────────────────────
    // Print / Preview
    // ────────────────────────────────────────────────

    public final void printBond(final View view, final boolean isLatin, final boolean printPreview, final boolean addHeader, final boolean isCashtreng) {
        // The global Latin option flips the requested language; for example, a non-Latin request
        // with isUseLatinPrintAll on prints in Latin.
        final boolean realLatin = AppOptions.isUseLatinPrintAll ? !isLatin : isLatin;
        // Save-then-print runs only when saving is requested and the form is editable. Any other
        // call goes to the print-only branch.
        if (isCashtreng && !isReadOnly()) {
            // Validation runs on the calling thread before the wait dialog opens, so invalid input
            // shows its message and nothing is printed.
            if (!validateInput()) {
                return;
            }
            try {
                showDialogWait(view, R.string.print_please_wait, false);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // Runs on a worker thread. When printing is refused, the dialog is closed
                        // here because the finally block below is never reached on this path.
                        if (!canPrint(view)) {
                            closeDialogWait(view);
                            return;
                        }
                        String printItemGuid = currentGuid;
                        int printItemNumber = currentId;
                        boolean saved = false;
                        boolean isNewSave = false;
                        try {
                            // The save and the printer-count bump share one write transaction. An
                            // exception rolls it back, logs Acc685 and reports a failed save.
                            AppDatabase.getWriteDb().transactionBegin();

                            if (isReadOnly()) {
                                printItemGuid = currentGuid;
                                printItemNumber = currentId;
                                saved = true;
                            } else if (saveIfAllowed(false, false)) {
                                saved = true;
                                isNewSave = true;
                                printItemGuid = currentGuid;
                                printItemNumber = currentId;
                            }

                            // The printer count is bumped only for a record saved in this call,
                            // not for one that was already read-only.
                            if (isNewSave) {
                                incrementPrinterCount(printItemGuid);
                            }

                            AppDatabase.getWriteDb().transactionSuccess();
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc685", e);
                            AppDatabase.getWriteDb().transactionRollback();
                            AppDatabase.onSaveFailed(BondsSmart.this);
                        } finally {
                            // The record is printed only when the saved flag was set. Afterwards,
                            // kitchen-print mode starts a new form and other modes reload the
                            // printed record by number and GUID.
                            if (saved) {
                                printRecord(realLatin, AppDatabase.userGuid, printPreview, addHeader, createAccountInfo());

                                if (AppOptions.isKitchenPrint) {
                                    startNew();
                                } else {
                                    reloadRecord(printItemNumber, printItemGuid);
                                }
                                refreshViews();
                            }
                            // Closes the wait dialog on every path through the try block.
                            closeDialogWait(view);
                        }
                    }
                };
                thread.start();
            } catch (Exception e) {
                ArbGlobal.addError("Acc900", e);
            }
        } else {
            // Prints the form as it stands, without validating or saving. Errors are logged as
            // Acc1130 and the dialog still closes.
            showDialogWait(view, R.string.print_please_wait, false);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        printRecord(realLatin, AppDatabase.userGuid, printPreview, addHeader, createAccountInfo());
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1130", e);
                    } finally {
                        closeDialogWait(view);
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Fills the print labels with the pattern name as title and the face account's name.
     */
    public PreviewLabels createAccountInfo() {
        PreviewLabels info = new PreviewLabels(0);
        info.title = recycleState.name;
        info.accountName = accountFaceEdit.getName();
        return info;
    }

    // ────────────────────────────────────────────────
    // Entry helpers (saving the accounting entry for a bond)
    // ────────────────────────────────────────────────

    public final void applyHoldCostCenter() {
        try {
            if (recycleState.isCostCenter && ArbConvert.StrToBool(accountFaceEdit.getHold1())) {
                if (!accountFaceEdit.getHold2().equals("00000000-0000-0000-0000-000000000000") &&
                        !accountFaceEdit.getHold2().equals("")) {
                    costEdit.setGUID(accountFaceEdit.getHold2());
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc165", e);
        }
    }


    /**
     * Stores the entry GUID in selectedGuid. clickOrigin opens that entry, insertBond reuses it as
     * EntryGUID, and saveEntry posts against it. The origin button appears only for a positive
     * entry number and viewing permission.
     */
    public final void showOriginEntry(int numberOrigin, String id) {
        try {
            selectedGuid = id;
            if ((numberOrigin > 0) && BillingUtils.canView("entry_bonds")) {
                findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
                originButton.setText(getLang(R.string.entry_bonds) + ": " + Integer.toString(numberOrigin));
                originButton.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc475", e);
        }
    }

    /**
     * If the spinner throws, the error is logged and the database default currency is used
     * instead.
     */
    public final String getCurrencyGuid() {
        try {
            return currencySpinner.getGUID();
        } catch (Exception e) {
            ArbGlobal.addError("Acc463", e);
            return AppDatabase.defaults.currencyGuid;
        }
    }

    /**
     * A rate of 0 is replaced by 1.00, so callers that divide by it get the unconverted value
     * instead of dividing by zero. Read failures also give 1.00.
     */
    public final double getCurrencyRate() {
        try {
            double value = tieTotal.getDouble();
            if (value == 0) value = 1.00;
            return value;
        } catch (Exception e) {
            ArbGlobal.addError("Acc463", e);
            return 1.00;
        }
    }

    /**
     * Posts the accounting entry for bond id as one ProductRecord line. That line reuses product
     * fields for bond data: barcode, code and name hold the face account; minPrice holds the VAT
     * value; discount holds the VAT rate; unit, unitGuid and unitFactor hold the currency and its
     * rate; note1 and storeGuid hold the cost center; and note2 holds the notes.
     */
    public final void saveEntry(String id) {
        try {
            String account = accountEdit.getGUID();
            String currencyGuid = currencySpinner.getGUID();
            String currencyCode = currencySpinner.getCode();
            String storeGuid = costEdit.getGUID();
            String storeName = costEdit.getName();

            String note = notesEdit.getStr();
            String date = dateEdit.getDate();
            String dateTime = dateEdit.getDateTime();


            double currencyRate = tieTotal.getDouble();
            // Same zero-to-one rule as getCurrencyRate, applied to the rate stored on the line and
            // passed to postTieEntries.
            if (currencyRate == 0) currencyRate = 1.00;

            ProductRecord[] itemCount = new ProductRecord[1];

            // setup receives the one-slot array while its slot is still empty. The slot is filled
            // below, and the same array is then passed to fillEntries.
            bondsEntryHelper.setup(this, null, itemCount,
                    "00000000-0000-0000-0000-000000000000", currentGuid,
                    dateEdit.getDate(), getCurrencyGuid(),
                    getCurrencyRate(), recycleState,
                    !recycleState.isCalVat, false, readOnly);

            itemCount[0] = new ProductRecord();
            itemCount[0].type = 1;
            itemCount[0].guid = ArbSQLGlobal.newGuid();

            itemCount[0].barcode = accountFaceEdit.getGUID();
            itemCount[0].code = accountFaceEdit.getCode();
            itemCount[0].name = accountFaceEdit.getName();

            // The amount's place depends on direction: debit patterns put it in cost, other
            // patterns in price. loadRecordById reads Debit or Credit back the same way.
            if (recycleState.isFieldDebit) {
                itemCount[0].cost = amountEdit.getDouble();
            } else {
                itemCount[0].price = amountEdit.getDouble();
            }

            itemCount[0].minPrice = vatValueEdit.getDouble();
            itemCount[0].discount = vatRateEdit.getDouble();

            itemCount[0].unit = currencyCode;
            itemCount[0].unitGuid = currencyGuid;
            itemCount[0].unitFactor = currencyRate;

            itemCount[0].note1 = storeName;
            itemCount[0].storeGuid = storeGuid;
            itemCount[0].note2 = note;

            bondsEntryHelper.fillEntries(itemCount, 1, "00000000-0000-0000-0000-000000000000", id,
                    getCurrencyGuid(), getCurrencyRate(), false);

            // Posts against selectedGuid, which insertBond sets to a new GUID when it was the zero
            // GUID constant.
            bondsEntryHelper.postTieEntries(id, date, dateTime, selectedGuid, account,
                    currencyGuid, currencyRate, securityLevel);
        } catch (Exception e) {
            ArbGlobal.addError("Acc112", e);
            // Rethrows so the failure leaves insertBond/updateBond, which lets printBond roll back
            // its transaction instead of keeping a bond without entry lines.
            throw new RuntimeException(e);
        }
    }

    // ────────────────────────────────────────────────
    // Load / Save
    // ────────────────────────────────────────────────

    @Override
    public final void loadRecordById(String id, int errorCode) throws Exception {
        // Reads the bond joined to every entry line of its entry, each line's account and that
        // account's tax, ordered by ParentVatGUID. The loop folds these rows into one ItemRecord
        // that fillFromRecord later applies.
        super.loadRecordById(id, errorCode);

        String query = " select Bon.Number, Bon.Date, Bon.AccountGUID as AccBond, Bon.Notes, Bon.NumberRegester, Bon.CurrencyGUID, Bon.CurrencyVal, Bon.EntryGUID, ParentVatGUID, Bon.SecurityID, Bon.IsRecycleBin, Bon.ModifiedDate, Bon.UserGUID,  EntryBondsItems.AccountGUID, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.CostGUID, EntryBondsItems.ParentVatGUID  , Accounts.TaxGUID  , Coalesce(Taxes.Price, 0) as TaxPrice "
                + " , Coalesce(Taxes.Type, 0) as TaxType "
                + " , EntryBonds.Number as EntryNum "
                + " from " + tableName + " as Bon "
                + " inner join EntryBondsItems on EntryBondsItems.ParentGUID = Bon.EntryGUID "
                + " inner join EntryBonds on EntryBonds.GUID = Bon.EntryGUID "
                + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
                + " left join Taxes on Taxes.GUID = Accounts.TaxGUID "
                + " where Bon.GUID = '" + quoteSqlText(id) + "'"
                + " order by EntryBondsItems.ParentVatGUID";
        // Reuses ItemRecord fields for bond data: name is the date, code the account, unit the
        // notes, barcode the register number, groupName the currency, price the stored rate, and
        // checked marks that a header row was found.
        final ItemRecord billDataVal = new ItemRecord();

        final ArbDbCursor cursor = AppDatabase.getWriteDb().rawQuery(query);
        cursor.moveToFirst();
        boolean first = true;
        while (!cursor.isAfterLast()) {
            // readRecordFields receives the first row once, whatever kind of row it is.
            if (first) {
                readRecordFields(cursor);
            }
            // Rows with ParentVatGUID equal to the zero GUID constant are treated as header lines.
            // Any other row is treated as a VAT line tied to one of them.
            if (cursor.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000")) { // رأس

                if (first) {
                    billDataVal.name = cursor.getDate("Date");

                    billDataVal.code = cursor.getGuid("AccBond");
                    billDataVal.unit = cursor.getStr("Notes");
                    billDataVal.barcode = cursor.getStr("NumberRegester");
                    billDataVal.groupName = cursor.getGuid("CurrencyGUID");
                    // Records the spinner's current index; the stored currency is selected only
                    // later, in fillFromRecord.
                    currencyIndex = currencySpinner.getIndex();
                    billDataVal.price = cursor.getDouble("CurrencyVal");
                    billDataVal.checked = true;
                    first = false;
                }

                // For debit patterns, the header line with a positive Debit supplies the amount
                // and the face account. The amount is divided by the rate field's current value,
                // not the stored CurrencyVal. The line also gives the cost center and the tax
                // price, GUID and type, stored in total, imagePath and sortOrder.
                if (recycleState.isFieldDebit) {
                    if (cursor.getDouble("Debit") > 0) {
                        billDataVal.cost = cursor.getDouble("Debit") / getCurrencyRate();
                        billDataVal.notes = cursor.getGuid("AccountGUID");
                        billDataVal.description = cursor.getGuid("CostGUID");
                        billDataVal.total = cursor.getDouble("TaxPrice");
                        billDataVal.imagePath = cursor.getGuid("TaxGUID");
                        billDataVal.sortOrder = cursor.getInt("TaxType");
                    }
                }
                if (!recycleState.isFieldDebit) {
                    if (cursor.getDouble("Credit") > 0) {
                        billDataVal.cost = cursor.getDouble("Credit") / getCurrencyRate();
                        billDataVal.notes = cursor.getGuid("AccountGUID");
                        billDataVal.description = cursor.getGuid("CostGUID");
                        billDataVal.total = cursor.getDouble("TaxPrice");
                        billDataVal.imagePath = cursor.getGuid("TaxGUID");
                        billDataVal.sortOrder = cursor.getInt("TaxType");
                    }
                }

            }
            else {
                // The header amount is moved to the side that matches the pattern's direction, so
                // it can be merged with the VAT line's amount on the same side.
                double debitAmount = 0.0;
                double creditAmount = billDataVal.cost;
                if (recycleState.isFieldDebit) {
                    debitAmount = creditAmount;
                    creditAmount = 0.0;
                }

                double debit = cursor.getDouble("Debit") / getCurrencyRate();
                double credit = cursor.getDouble("Credit") / getCurrencyRate();

                // When the account has a tax of type 0, the VAT line is added back into the amount
                // and stored negated. For example, credit header 100 with VAT credit 15 gives cost
                // 115 and discount -15. Otherwise the VAT line amount is stored as it is.
                if ((!billDataVal.imagePath.equals("00000000-0000-0000-0000-000000000000")) &&
                        (billDataVal.sortOrder == 0)) {

                    if ((debitAmount != 0) && (debit != 0)) {
                        billDataVal.cost = debitAmount + debit;
                    }
                    if ((creditAmount != 0) && (credit != 0)) {
                        billDataVal.cost = creditAmount + credit;
                    }

                    if (debit != 0) {
                        billDataVal.discount = debit * -1.0;
                    }
                    if (credit != 0) {
                        credit = credit * -1.0;
                        billDataVal.discount = credit;
                    }
                } else {
                    if (debit != 0) {
                        billDataVal.discount = debit;
                    }
                    if (credit != 0) {
                        billDataVal.discount = credit;
                    }
                }
                // ───── معالجة الضريبة إن كانت مفعّلة ───────────────────────
                if (recycleState.isCalVat) {
                    double totalAmtCalc = billDataVal.discount;
                    double taxIsSmall = billDataVal.cost;
                    double taxPrc = billDataVal.total;
                    if ((taxPrc != 0) && (totalAmtCalc != 0) && (taxIsSmall != 0)) {
                        if (billDataVal.sortOrder == 0) {
                            taxPrc = taxPrc * -1.0;
                        }
                        if (!AppDatabase.isZero(MaterialCostHelper.calcSignedPercent(taxIsSmall, taxPrc) * 100.0 - totalAmtCalc * 100.0)) {
                            taxPrc = 0;
                        }

                        billDataVal.tax = taxPrc;
                    }
                }
            }
            cursor.moveToNext();
        }

        // The cursor stays open until this UI runnable runs. It rewinds to the first row to read
        // EntryGUID and EntryNum, and closes the cursor in finally.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        String entryGuid = cursor.getGuid("EntryGUID");
                        showOriginEntry(cursor.getInt("EntryNum"), entryGuid);
                    }

                    // Widgets are filled only when a header row was read, so a bond with no
                    // matching lines leaves the form as the base load left it.
                    if (billDataVal.checked) {
                        fillFromRecord(billDataVal);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc566", e);
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc566", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets currency and rate before the amount, because the amount shown is cost divided by the
     * stored rate. For example, cost 375 with CurrencyVal 3.75 shows 100.
     */
    public void fillFromRecord(ItemRecord itemRecord) {
        try {
            dateEdit.setDate(itemRecord.name);
            accountEdit.setGUID(itemRecord.code);
            notesEdit.setText(itemRecord.unit);
            numberRegesterButton.setText(itemRecord.barcode);
            currencySpinner.selectByGuid(itemRecord.groupName);
            currencyIndex = currencySpinner.getIndex();
            tieTotal.setPrice(itemRecord.price);

            changeBalance(itemRecord.code);
            // Setting the amount fires its watcher, which calls onPrepareReport before the VAT
            // fields below are loaded.
            amountEdit.setPrice(itemRecord.cost / itemRecord.price);
            accountFaceEdit.setGUID(itemRecord.notes);
            costEdit.setGUID(itemRecord.description);

            // The VAT fields are loaded with listening off, because otherwise writing the value
            // would fire its watcher and clear the rate just loaded. The final onPrepareReport
            // then recomputes the value from a non-zero rate, or keeps the stored value when the
            // rate is 0.
            listenForChanges = false;
            vatRateEdit.setPrice(itemRecord.tax);
            vatValueEdit.setPrice(itemRecord.discount);
            listenForChanges = true;
            onPrepareReport();
            refreshViews();
        } catch (Exception e) {
            ArbGlobal.addError("Acc819", e);
        }
    }

    @Override
    public final void onModifyResult(final boolean isSave, final boolean deleteFter) {
        // Runs on the UI thread because this callback may arrive from a worker. A save resets the
        // form when new-after-add is on; a delete reloads the current record when it is off.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isSave && AppOptions.isNewAfterAdd) {
                        resetForm();
                    } else if (deleteFter && !AppOptions.isNewAfterAdd) {
                        loadRecordById(currentGuid, currentId);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc822", e);
                }
            }
        });
    }

    @Override
    public final void onClearRequested(final boolean isDoubleSale, final boolean isCashtreng) {
        // Resets the form only for the isDoubleSale case, and only when new-after-modified is on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDoubleSale && AppOptions.isNewAfterModified) {
                        resetForm();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc823", e);
                }
            }
        });
    }

    /** The screen's save writes the bond through insertBond/updateBond. */
    @Override
    public final boolean insert(boolean realTime, boolean ifNeeded) throws Exception {
        return insertBond(realTime, ifNeeded);
    }

    @Override
    public final boolean update(boolean realTime, boolean ifNeeded) throws Exception {
        return updateBond(realTime, ifNeeded);
    }

    @Override
    public final boolean updateBond(boolean isPrintAfterSave, boolean isSameForm) throws Exception {
        // The base update runs first. If it returns false, nothing below is written.
        if (!super.updateBond(isPrintAfterSave, isSameForm))
            return false;

        String dateVal = dateEdit.getDate();
        String dateTimeVal = dateEdit.getDateTime();
        String notesVal = notesEdit.getStr();
        String accountVal = accountEdit.getGUID();
        accountFaceEdit.getGUID();
        String numberRegister = numberRegesterButton.getStr();
        double amountVal = amountEdit.getDouble();

        // Rewrites every bond column. BondsPatternsGUID is bound from the accountGuid field, which
        // holds the pattern GUID received in onCreate.
        ArbDbStatement update = AppDatabase.getWriteDb().compileStatement(
                " update Bonds set  Date = ?, DateTime = ?, BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, CurrencyGUID = ?, CurrencyVal = ?, NumberRegester = ?, DeviceSave = ?, DeviceID = ?, SecurityID = ?, IsOffline = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ");
        update.bindDate(1, dateVal);
        update.bindDateTime(2, dateTimeVal);
        update.bindGuid(3, accountGuid);
        update.bindStr(4, notesVal);
        update.bindGuid(5, accountVal);
        update.bindGuid(6, getCurrencyGuid());
        update.bindDouble(7, getCurrencyRate());
        update.bindStr(8, numberRegister);
        update.bindInt(9, AppDatabase.getDeviceSave());
        update.bindInt(10, AppOptions.activityID);
        update.bindInt(11, securityLevel);
        update.bindBool(12, AppDatabase.defaults.isOffline);
        update.bindDateTime(13, AppDatabase.getDateTimeNow());
        update.bindGuid(14, AppDatabase.userGuid);
        update.bindGuid(15, currentGuid);

        update.executeUpdate();

        // The entry lines are posted after the bond row is updated, using the current bond GUID. A
        // failure in saveEntry throws out of this method.
        saveEntry(currentGuid);
        // Logs the change with kind 1 here; insertBond uses 0.
        logChange(currentId, currentGuid,
                1, amountVal, 0);
        // The card image is saved on the UI thread, and only when the card area is enabled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasCard) {
                    saveCardImage(currentGuid);
                }
            }
        });
        showMes(R.string.meg_update_successfully);
        return true;
    }

    @Override
    public final boolean insertBond(boolean needId, boolean fater) throws Exception {
        // The base insert runs first. If it returns false, no row is written.
        if (!super.insertBond(needId, fater))
            return false;

        // The new number is the highest number within this pattern plus one; for example, 41 gives
        // 42.
        int numberNew = AppDatabase.getMaxNumber(tableName, defaultFilter) + 1;
        String dateVal = dateEdit.getDate();
        String dateTimeVal = dateEdit.getDateTime();
        final String guidNew = ArbSQLGlobal.newGuid();
        String notesVal = notesEdit.getStr();
        String accountFaceGuid = accountEdit.getGUID();
        double amountVal = amountEdit.getDouble();
        String numberRegister = numberRegesterButton.getStr();
        // A bond with no linked entry gets a fresh GUID here. It is stored as EntryGUID and reused
        // by saveEntry when posting.
        if (selectedGuid.equals("00000000-0000-0000-0000-000000000000"))
            selectedGuid = ArbSQLGlobal.newGuid();

        ArbDbStatement insert = AppDatabase.getWriteDb().compileStatement(
                " insert into Bonds  (Number, GUID, Date, DateTime, BondsPatternsGUID, Notes, AccountGUID, CurrencyGUID, CurrencyVal, NumberRegester, DeviceSave, DeviceID, SecurityID, IsOffline, EntryGUID, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

        // AccountGUID is bound from the main account picker, the same column updateBond fills from
        // accountEdit.
        insert.bindInt(1, numberNew);
        insert.bindGuid(2, guidNew);
        insert.bindDate(3, dateVal);
        insert.bindDateTime(4, dateTimeVal);
        insert.bindGuid(5, accountGuid);
        insert.bindStr(6, notesVal);
        insert.bindGuid(7, accountFaceGuid);
        insert.bindGuid(8, getCurrencyGuid());
        insert.bindDouble(9, getCurrencyRate());
        insert.bindStr(10, numberRegister);
        insert.bindInt(11, AppDatabase.getDeviceSave());
        insert.bindInt(12, AppOptions.activityID);
        insert.bindInt(13, securityLevel);
        insert.bindBool(14, AppDatabase.defaults.isOffline);
        insert.bindGuid(15, selectedGuid);
        insert.bindDateTime(16, AppDatabase.getDateTimeNow());
        insert.bindGuid(17, AppDatabase.userGuid);

        insert.executeInsert();

        saveEntry(guidNew);
        AppDatabase.showMessage(R.string.meg_added_successfully);
        // currentGuid and currentId move to the new row only when needId is false or fater is
        // true, so other callers keep the previous identity.
        if (!needId || fater) {
            currentGuid = guidNew;
            currentId = numberNew;
        }
        logChange(numberNew, guidNew, 0, amountVal, 0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasCard) {
                    saveCardImage(guidNew);
                }
            }
        });
        // The UI refresh runs after the insert, the entry posting and the change log.
        refreshViews();
        return true;
    }

    // ────────────────────────────────────────────────
    // Validation & small overrides
    // ────────────────────────────────────────────────

    @Override
    public final boolean validateInput() {
        try {
            String accountGuid = accountEdit.getGUID();
            String accountFaceGuid = accountFaceEdit.getGUID();
            double amountVal = amountEdit.getDouble();
            if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                AppDatabase.showMessage(R.string.meg_check_account);
                return false;
            }
            if (accountFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
                AppDatabase.showMessage(R.string.meg_check_account);
                return false;
            }
            if (!checkFiscalDate(dateEdit.getDateNoTime()))
                return false;
            // GUIDs are compared upper-cased, so the same account typed in different letter case
            // is still rejected.
            if (accountFaceGuid.toUpperCase().equals(accountGuid.toUpperCase())) {
                AppDatabase.showMessage(R.string.meg_check_account);
                return false;
            }


            if (amountVal == 0) {
                AppDatabase.showMessage(R.string.meg_check_amount);
                return false;
            }
            return super.validateInput();
        } catch (Exception e) {
            ArbGlobal.addError("Acc568", e);
            return false;
        }
    }

    @Override
    public final String getReportFileName(boolean isLatin) {
        // The report file is picked by run index, the BondSmart base name and a language suffix.
        return FileStorage.applyLanguageSuffix(AppOptions.getRunIndex(isLatin), "BondSmart", AppDatabase.getLanguage());
    }

    @Override
    public void previewA4(View v) {
        // Every preview entry point runs the base handler and then prints through printBond with
        // its own flags. A4 variants add a header, and the Latin variants request Latin output,
        // which the global option may flip.
        super.previewA4(v);
        final boolean isLatin = false;
        final boolean printPreview = true;
        final boolean addHeader = true;
        final boolean isCashtreng = true;
        printBond(v, isLatin, printPreview, addHeader, isCashtreng);
    }

    @Override
    public void previewA4Latin(View v) {
        super.previewA4Latin(v);
        final boolean isLatin = true;
        final boolean printPreview = true;
        final boolean addHeader = true;
        final boolean isCashtreng = true;
        printBond(v, isLatin, printPreview, addHeader, isCashtreng);
    }

    @Override
    public void previewBill(View v) {
        super.previewBill(v);
        final boolean isLatin = false;
        final boolean printPreview = true;
        final boolean addHeader = false;
        final boolean isCashtreng = true;
        printBond(v, isLatin, printPreview, addHeader, isCashtreng);
    }

    @Override
    public void previewLatin(View v) {
        super.previewLatin(v);
        final boolean isLatin = true;
        final boolean printPreview = true;
        final boolean addHeader = false;
        final boolean isCashtreng = true;
        printBond(v, isLatin, printPreview, addHeader, isCashtreng);
    }

    @Override
    public void previewWithout(View v) {
        // This variant passes false as the save flag, so it previews the form as it is without
        // validating or saving.
        super.previewWithout(v);
        final boolean isLatin = false;
        final boolean printPreview = true;
        final boolean addHeader = false;
        final boolean isCashtreng = false;
        printBond(v, isLatin, printPreview, addHeader, isCashtreng);
    }

    @Override
    public void printingLatin(View v) {
        super.printingLatin(v);
        final boolean isLatin = true;
        final boolean printPreview = SettingsActivity.printPreview;
        final boolean addHeader = false;
        final boolean isCashtreng = true;
        printBond(v, isLatin, printPreview, addHeader, isCashtreng);
    }

    @Override
    public void printingWithout(View v) {
        // Prints without saving. The preview choice follows SettingsActivity, unlike the preview
        // entry points, which always preview.
        super.printingWithout(v);
        final boolean isLatin = false;
        final boolean printPreview = SettingsActivity.printPreview;
        final boolean addHeader = false;
        final boolean isCashtreng = false;
        printBond(v, isLatin, printPreview, addHeader, isCashtreng);
    }

    // ────────────────────────────────────────────────
    // Inner click listeners
    // ────────────────────────────────────────────────

    public final class PrintClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrint(v);
        }
    }

    public final class PrintLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the short-press print does not also fire
            // after the menu opens.
            PrintMenu menu = new PrintMenu(1);
            menu.show(BondsSmart.this, v);
            return true;
        }
    }

    public final class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSave(v);
        }
    }

    public final class OriginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickOrigin(v);
        }
    }

}
