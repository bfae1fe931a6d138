/*
 * Backs a list of voucher entry lines and posts them as journal entries. Each line is an account
 * with debit, credit, VAT value and rate, currency and cost center. setup copies display flags
 * from a BillState and calls fillEntries, which rebuilds the lines array (from the voucher cursor
 * when one is set) and appends any new records after the loaded ones. getView draws each line and
 * wires a remove control whose clicks toggle the line's GUID in the static labels list of
 * BaseBondAdapter. The totals, VAT recalculations and both posting methods skip lines listed
 * there. postBondEntries and postTieEntries turn the remaining lines into RecordData2 items and
 * pass them to BillingUtils.saveEntryItems.
 */
package app.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.StringHelper;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.BillState;
import acc.db.arbdatabase.ConnectionInfo2;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.ProductRecord;
import acc.db.arbdatabase.RecordData2;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * Line state lives in fields inherited from BaseBondAdapter: lines holds the rows and notes their
 * count. Each ProductRecord field is reused for a voucher column, as fillEntries shows. barcode is
 * the account GUID, code and name its code and name, cost the debit, price the credit, minPrice
 * the VAT value and discount the VAT rate. note2 is the row text, storeGuid and note1 the cost
 * center, unitGuid, unit and unitFactor the row currency and its rate, and typeCode the 1-based
 * row number.
 */
public final class BondEntryAdapter extends BaseBondAdapter {
    /** Lines loaded from the voucher (the cursor); the entered ones follow them. */
    public int buildTable = 0;
    /** 1 while the voucher is entered in the smart (one-account) form. */
    public int smartMode = 0;

    /**
     * Supplies the layout inflater and resources for getView, receives onPrepareReport after VAT
     * changes, and is the context passed to saveEntryItems.
     */
    public BillBaseActivity activity;
    /**
     * Voucher rows read by the append branches of fillEntries; once closeCursor sets it to null,
     * those branches load no lines and buildTable becomes 0.
     */
    public ArbDbCursor cursor;
    /**
     * Chooses which append branch fillEntries takes: true reads every cursor row as its own line,
     * false folds rows carrying a ParentVatGUID into their parent line as VAT.
     */
    public boolean noVatMode = false;

    /**
     * Recomputes minPrice (the VAT value) from discount (the VAT rate) for each line not marked
     * removed, then lets the activity refresh its report. A line whose rate is zero keeps its
     * current minPrice.
     */
    @Override
    public void recalcVat() {
        for (int i = 0; i < this.notes; i++) {
            if (indexOfSelected(this.lines[i].guid) == -1) {
                double vatRate = this.lines[i].discount;
                double amount = this.lines[i].cost;
                // The VAT base is the debit, and the credit only when the debit is zero; a line
                // with both zero gets a VAT value of 0.
                if (amount == 0.0) {
                    amount = this.lines[i].price;
                }
                if (vatRate != 0.0) {
                    int subOrAdd = 1;
                    // The sign of the rate picks the mode passed to calcPercentAmount: a negative
                    // rate becomes positive with mode 0, a positive rate uses mode 1.
                    if (vatRate < 0.0) {
                        vatRate *= -1.0d;
                        subOrAdd = 0;
                    }
                    if (amount < 0.0) {
                        amount *= -1.0d;
                    }
                    // Example: cost 0, price 200, discount -5 gives amount 200, rate 5 and mode 0,
                    // so minPrice = calcPercentAmount(0, 200, 5).
                    this.lines[i].minPrice = (amount == 0.0 || vatRate == 0.0) ? 0.0d : MaterialCostHelper.calcPercentAmount(subOrAdd, amount, vatRate);
                }
            }
        }
        // Runs even when no line changed, for example when every line is marked removed.
        this.activity.onPrepareReport();
    }

    /**
     * Rebuilds lines and notes, then appends newEntryCount entries from records after the kept or
     * loaded rows, with targetIndex tracking the last filled slot. records must hold at least
     * newEntryCount entries. The appended objects are stored as they are, not copied, so their
     * typeCode and isActive are changed in the caller's array too.
     */
    public void fillEntries(ProductRecord[] records, int newEntryCount, String bondGuid, String currencyGuid, String currencyCode, double currencyRate, boolean appendToExisting) throws Exception {
        ProductRecord[] oldLines;
        int oldCount = buildTable;
        int targetIndex = -1;
        // Empty voucher and currency GUIDs, or a visible total, start an empty list holding only
        // the new entries. buildTable keeps its previous value here.
        if ((bondGuid.equals("00000000-0000-0000-0000-000000000000") && currencyGuid.equals("00000000-0000-0000-0000-000000000000")) || totalVisible) {
            notes = newEntryCount;
            lines = new ProductRecord[newEntryCount];
            targetIndex = -1;
        } else if (!appendToExisting) {
            // Each kept line is copied field by field twice, into oldLines and then into the new
            // array, so the result holds fresh ProductRecord objects. isActive is not among the
            // copied fields.
            oldLines = new ProductRecord[buildTable];
            for (int i = 0; i < buildTable; i++) {
                oldLines[i] = new ProductRecord();
                oldLines[i].guid = lines[i].guid;
                oldLines[i].parentGuid = lines[i].parentGuid;
                oldLines[i].groupName = lines[i].groupName;
                oldLines[i].typeCode = lines[i].typeCode;
                oldLines[i].code = lines[i].code;
                oldLines[i].name = lines[i].name;
                oldLines[i].barcode = lines[i].barcode;
                oldLines[i].cost = lines[i].cost;
                oldLines[i].price = lines[i].price;
                oldLines[i].minPrice = lines[i].minPrice;
                oldLines[i].discount = lines[i].discount;
                oldLines[i].unit = lines[i].unit;
                oldLines[i].unitGuid = lines[i].unitGuid;
                oldLines[i].unitFactor = lines[i].unitFactor;
                oldLines[i].storeGuid = lines[i].storeGuid;
                oldLines[i].note1 = lines[i].note1;
                oldLines[i].accountGuid = lines[i].accountGuid;
                oldLines[i].balance = lines[i].balance;
                oldLines[i].sortOrder = lines[i].sortOrder;
                oldLines[i].note2 = lines[i].note2;
            }
            // oldCount was read before any branch ran, so it equals buildTable here.
            notes = oldCount + newEntryCount;
            lines = new ProductRecord[notes];
            for (int i = 0; i < buildTable; i++) {
                targetIndex++;
                lines[targetIndex] = new ProductRecord();
                lines[targetIndex].guid = oldLines[i].guid;
                lines[targetIndex].parentGuid = oldLines[i].parentGuid;
                lines[targetIndex].groupName = oldLines[i].groupName;
                lines[targetIndex].typeCode = oldLines[i].typeCode;
                lines[targetIndex].code = oldLines[i].code;
                lines[targetIndex].name = oldLines[i].name;
                lines[targetIndex].barcode = oldLines[i].barcode;
                lines[targetIndex].cost = oldLines[i].cost;
                lines[targetIndex].price = oldLines[i].price;
                lines[targetIndex].minPrice = oldLines[i].minPrice;
                lines[targetIndex].discount = oldLines[i].discount;
                lines[targetIndex].unit = oldLines[i].unit;
                lines[targetIndex].unitGuid = oldLines[i].unitGuid;
                lines[targetIndex].unitFactor = oldLines[i].unitFactor;
                lines[targetIndex].storeGuid = oldLines[i].storeGuid;
                lines[targetIndex].note1 = oldLines[i].note1;
                lines[targetIndex].accountGuid = oldLines[i].accountGuid;
                lines[targetIndex].balance = oldLines[i].balance;
                lines[targetIndex].sortOrder = oldLines[i].sortOrder;
                lines[targetIndex].note2 = oldLines[i].note2;
            }
        } else if (noVatMode) {
            if (this.cursor != null) {
                buildTable = this.cursor.getCountRow();
                this.notes = buildTable + newEntryCount;
                lines = new ProductRecord[this.notes];
                this.cursor.moveToFirst();
                targetIndex = -1;
                while (!this.cursor.isAfterLast()) {
                    targetIndex++;
                    lines[targetIndex] = new ProductRecord();
                    lines[targetIndex].typeCode = targetIndex + 1;
                    lines[targetIndex].guid = this.cursor.getGuid("GUID");
                    lines[targetIndex].barcode = this.cursor.getGuid("AccountGUID");
                    lines[targetIndex].code = this.cursor.getStr("AccountCode");
                    lines[targetIndex].name = this.cursor.getStr("AccountName");
                    // Stored debit and credit are divided by the row's CurrencyVal, so lines hold
                    // amounts in the row currency. Example: Debit 375 with CurrencyVal 3.75 gives
                    // cost 100.
                    lines[targetIndex].cost = this.cursor.getDouble("Debit") / this.cursor.getDouble("CurrencyVal");
                    lines[targetIndex].price = this.cursor.getDouble("Credit") / this.cursor.getDouble("CurrencyVal");
                    lines[targetIndex].note2 = this.cursor.getStr("Notes");
                    this.cursor.getStr("CostCode");
                    lines[targetIndex].storeGuid = this.cursor.getGuid("CostGUID");
                    lines[targetIndex].note1 = this.cursor.getStr("CostName");
                    // A row in the voucher currency at the voucher rate gets the empty currency
                    // GUID and factor 1, so getRate and the posting methods fall back to the
                    // voucher currency for it. Here the GUIDs are compared case-sensitively.
                    if (currencyCode.equals(this.cursor.getGuid("CurrencyGUID")) && this.cursor.getDouble("CurrencyVal") == currencyRate) {
                        lines[targetIndex].unit = "";
                        lines[targetIndex].unitGuid = "00000000-0000-0000-0000-000000000000";
                        lines[targetIndex].unitFactor = 1.0d;
                    } else if (!this.cursor.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")) {
                        lines[targetIndex].unit = this.cursor.getStr("CurrencyName");
                        lines[targetIndex].unitGuid = this.cursor.getGuid("CurrencyGUID");
                        lines[targetIndex].unitFactor = this.cursor.getDouble("CurrencyVal");
                    } else {
                        lines[targetIndex].unit = "";
                        lines[targetIndex].unitGuid = "00000000-0000-0000-0000-000000000000";
                        lines[targetIndex].unitFactor = 1.0d;
                    }
                    this.cursor.moveToNext();
                }
            } else {
                buildTable = 0;
                this.notes = 0 + newEntryCount;
                lines = new ProductRecord[this.notes];
            }
        } else {
            // Appending with VAT merging. Rows whose ParentVatGUID is set are VAT rows: they
            // become no line of their own and are folded into the line whose GUID they name.
            ArbGlobal.addMes("fillSQLBond:00");
            if (this.cursor != null) {
                ArbGlobal.addMes("fillSQLBond:01");
                this.cursor.moveToFirst();
                // First pass: buildTable counts only rows with an empty ParentVatGUID. Example: 5
                // rows of which 2 are VAT rows give buildTable 3.
                int countRow = this.cursor.getCountRow();
                while (!this.cursor.isAfterLast()) {
                    if (!this.cursor.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000")) {
                        countRow--;
                    }
                    this.cursor.moveToNext();
                }
                buildTable = countRow;
                this.notes = buildTable + newEntryCount;
                lines = new ProductRecord[this.notes];
                this.cursor.moveToFirst();
                targetIndex = -1;
                // Second pass fills the main lines in cursor order. Each line also gets the tax
                // account (accountGuid), tax rate (balance) and tax type (sortOrder) needed by the
                // merge below.
                while (!this.cursor.isAfterLast()) {
                    if (this.cursor.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000")) {
                        targetIndex++;
                        lines[targetIndex] = new ProductRecord();
                        lines[targetIndex].typeCode = targetIndex + 1;
                        lines[targetIndex].guid = this.cursor.getGuid("GUID");
                        lines[targetIndex].barcode = this.cursor.getGuid("AccountGUID");
                        lines[targetIndex].code = this.cursor.getStr("AccountCode");
                        lines[targetIndex].name = this.cursor.getStr("AccountName");
                        lines[targetIndex].cost = this.cursor.getDouble("Debit") / this.cursor.getDouble("CurrencyVal");
                        lines[targetIndex].price = this.cursor.getDouble("Credit") / this.cursor.getDouble("CurrencyVal");
                        lines[targetIndex].note2 = this.cursor.getStr("Notes");
                        this.cursor.getStr("CostCode");
                        lines[targetIndex].storeGuid = this.cursor.getGuid("CostGUID");
                        lines[targetIndex].note1 = this.cursor.getStr("CostName");
                        lines[targetIndex].accountGuid = this.cursor.getGuid("TaxGUID");
                        lines[targetIndex].balance = this.cursor.getDouble("TaxPrice");
                        lines[targetIndex].sortOrder = this.cursor.getInt("TaxType");
                        // Unlike the no-VAT branch, this currency test ignores letter case.
                        if (currencyCode.toUpperCase().equals(this.cursor.getGuid("CurrencyGUID").toUpperCase()) && this.cursor.getDouble("CurrencyVal") == currencyRate) {
                            lines[targetIndex].unit = "";
                            lines[targetIndex].unitGuid = "00000000-0000-0000-0000-000000000000";
                            lines[targetIndex].unitFactor = 1.0d;
                        } else if (!this.cursor.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")) {
                            lines[targetIndex].unit = this.cursor.getStr("CurrencyName");
                            lines[targetIndex].unitGuid = this.cursor.getGuid("CurrencyGUID");
                            lines[targetIndex].unitFactor = this.cursor.getDouble("CurrencyVal");
                        } else {
                            lines[targetIndex].unit = "";
                            lines[targetIndex].unitGuid = "00000000-0000-0000-0000-000000000000";
                            lines[targetIndex].unitFactor = 1.0d;
                        }
                    }
                    this.cursor.moveToNext();
                }
                // merge the VAT rows into the lines they belong to
                this.cursor.moveToFirst();
                // Third pass: for each VAT row, every line is scanned for a matching GUID,
                // ignoring case. The scan does not stop at the first match, so every line with
                // that GUID is updated.
                while (!this.cursor.isAfterLast()) {
                    String guid = this.cursor.getGuid("ParentVatGUID");
                    if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                        int row = 0;
                        while (true) {
                            if (row >= lines.length) {
                                break;
                            }
                            // Slots after the loaded lines stay null until the final append loop,
                            // so they must be skipped here.
                            if (lines[row] != null && lines[row].guid.toUpperCase().equals(guid.toUpperCase())) {
                                double oldDebit = lines[row].cost;
                                double oldCredit = lines[row].price;
                                double vatDebit = this.cursor.getDouble("Debit") / this.cursor.getDouble("CurrencyVal");
                                double vatCredit = this.cursor.getDouble("Credit") / this.cursor.getDouble("CurrencyVal");
                                // With no tax account, or a nonzero tax type, the VAT amount is
                                // kept apart in minPrice. When a VAT row has both debit and credit
                                // nonzero, the credit wins.
                                if (lines[row].accountGuid.equals("00000000-0000-0000-0000-000000000000") || 0 != lines[row].sortOrder) {
                                    if (vatDebit != 0.0d) {
                                        lines[row].minPrice = vatDebit;
                                    }
                                    if (vatCredit != 0.0d) {
                                        lines[row].minPrice = vatCredit;
                                    }
                                } else {
                                    // Otherwise the VAT is added into the nonzero side and stored
                                    // negative to mark it as included. Example: debit 100 and VAT
                                    // debit 15 give cost 115 and minPrice -15, which
                                    // postTieEntries later splits back into 100 and 15.
                                    if (oldDebit != 0.0d && vatDebit != 0.0d) {
                                        lines[row].cost = oldDebit + vatDebit;
                                    }
                                    if (oldCredit != 0.0d && vatCredit != 0.0d) {
                                        lines[row].price = oldCredit + vatCredit;
                                    }
                                    if (vatDebit != 0.0d) {
                                        lines[row].minPrice = vatDebit * (-1.0d);
                                    }
                                    if (vatCredit != 0.0d) {
                                        lines[row].minPrice = vatCredit * (-1.0d);
                                    }
                                }
                                // When read-only, the rate shown in discount is rebuilt from
                                // TaxPrice. It is negated for tax type 0, and it is kept only if
                                // calcSignedPercent of debit plus credit at that rate matches the
                                // VAT value, compared after scaling both by 100.
                                if (this.readOnly) {
                                    double vatValue = lines[row].minPrice;
                                    double debit = lines[row].cost;
                                    double credit = lines[row].price;
                                    double vatRate = lines[row].balance;
                                    if (vatRate != 0.0d && vatValue != 0.0d && debit + credit != 0.0d) {
                                        if (lines[row].sortOrder == 0) {
                                            vatRate *= -1.0d;
                                        }
                                        // Example: debit 115, VAT -15, TaxPrice 15 and tax type 0
                                        // give rate -15. If calcSignedPercent(115, -15) times 100
                                        // is not near -1500, the stored rate becomes 0.
                                        if (!AppDatabase.isNearZero((MaterialCostHelper.calcSignedPercent(debit + credit, vatRate) * 100.0d) - (vatValue * 100.0d))) {
                                            vatRate = 0.0d;
                                        }
                                        lines[row].discount = vatRate;
                                    }
                                }
                            }
                            row++;
                        }
                    }
                    this.cursor.moveToNext();
                }
            } else {
                buildTable = 0;
                this.notes = 0 + newEntryCount;
                lines = new ProductRecord[this.notes];
            }
        }
        // New entries are numbered on from the loaded lines and marked active. Example: buildTable
        // 3 and two records give typeCode 4 and 5.
        for (int i = 0; i < newEntryCount; i++) {
            targetIndex++;
            lines[targetIndex] = records[i];
            lines[targetIndex].typeCode = targetIndex + 1;
            lines[targetIndex].isActive = true;
        }
    }

    /**
     * Must run before the adapter is shown: it stores the flags read by getView and the posting
     * methods, sets defaultRate for getRate and the sums, and loads the voucher lines.
     */
    public void setup(BillBaseActivity activity, ListView listView, ProductRecord[] records, String guid, String currencyGuid, String sourceGuid, String currencyCode, double currencyRate, BillState billState, boolean noVatMode, boolean appendToExisting, boolean totalVisible) throws Exception {
        // Clearing selectedIndex empties the removed marks. labels and selectedIndex are static in
        // BaseBondAdapter, so this affects every adapter that reads them.
        if (appendToExisting) {
            currentRow = -1;
            BaseBondAdapter.selectedIndex = -1;
        }
        this.totalVisible = totalVisible;
        this.noVatMode = noVatMode;
        this.debitVisible = billState.isFieldDebit;
        this.creditVisible = billState.isFieldCredit;
        this.currencyVisible = billState.isFieldCurrency;
        this.costVisible = billState.isCostCenter;
        this.amountEnabled = billState.amountEnabled;
        this.dirty = billState.dirty;
        this.vatValueVisible = billState.isFieldVatValue;
        this.vatRateVisible = billState.isFieldVatRate;
        this.emptyGuid = billState.defVatAccGuid;
        this.readOnly = billState.readOnly;
        this.notesVisible = billState.notesVisible;
        this.listView = listView;
        this.defaultRate = currencyRate;
        this.activity = activity;
        dbConnection = activity;
        // Default row colours come from resources; pendingIndex is the background used for odd
        // rows in getView.
        this.pendingIndex = activity.getResources().getColor(R.color.arb_db_back_grid);
        lastRow = activity.getResources().getColor(R.color.arb_db_select_row);
        // If either grid colour is set (not -1), both are taken from billState, so an unset one is
        // applied as -1.
        if (billState.gridBackColor != -1 || billState.gridAltColor != -1) {
            this.pendingIndex = billState.gridBackColor;
            selectedRow = billState.gridAltColor;
        }
        this.sourceGuid = sourceGuid;
        // Passes zero new entries, so records is not read and only the voucher rows are loaded.
        fillEntries(records, 0, guid, currencyGuid, currencyCode, currencyRate, appendToExisting);
        if (this.listView != null) {
            this.listView.setOnItemClickListener(new GroupItemClickListener(this));
        }
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        RowHolder holder;
        try {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            if (view == null) {
                holder = new RowHolder();
                view = inflater.inflate(R.layout.box_details_entry_bonds, null);
                AppDatabase.styleTextView(holder.numberView = (TextView) view.findViewById(R.id.textNumber));
                AppDatabase.styleTextView(holder.accountView = (TextView) view.findViewById(R.id.textAccount));
                AppDatabase.styleTextView(holder.debitView = (TextView) view.findViewById(R.id.textDebit));
                AppDatabase.styleTextView(holder.creditView = (TextView) view.findViewById(R.id.textCredit));
                AppDatabase.styleTextView(holder.vatValueView = (TextView) view.findViewById(R.id.textVatValue));
                AppDatabase.styleTextView(holder.vatRateView = (TextView) view.findViewById(R.id.textVatRate));
                AppDatabase.styleTextView(holder.notesView = (TextView) view.findViewById(R.id.textNotes));
                AppDatabase.styleTextView(holder.currencyView = (TextView) view.findViewById(R.id.textCurrency));
                AppDatabase.styleTextView(holder.costView = (TextView) view.findViewById(R.id.textCost));
                holder.removeImage = (ImageView) view.findViewById(R.id.imageRemove);
                holder.removeLayout = (LinearLayout) view.findViewById(R.id.linearRemove);
                holder.removeImage.setVisibility(View.VISIBLE);
                // Column visibility is set only when a row is inflated, so a recycled row keeps
                // the visibility it got then; 8 is View.GONE.
                if (!this.debitVisible) {
                    view.findViewById(R.id.layoutDebit).setVisibility(8);
                }
                if (!this.creditVisible) {
                    view.findViewById(R.id.layoutCredit).setVisibility(8);
                }
                if (!this.vatValueVisible) {
                    view.findViewById(R.id.layoutVatValue).setVisibility(8);
                }
                if (!this.vatRateVisible) {
                    view.findViewById(R.id.layoutVatRate).setVisibility(8);
                }
                if (!this.currencyVisible) {
                    view.findViewById(R.id.linearCurrency).setVisibility(8);
                }
                if (!this.costVisible) {
                    view.findViewById(R.id.linearCost).setVisibility(8);
                }
                // amountEnabled, not notesVisible, decides whether the notes column is shown.
                if (!this.amountEnabled) {
                    view.findViewById(R.id.layoutNotes).setVisibility(8);
                }
                view.setTag(holder);
            } else {
                holder = (RowHolder) view.getTag();
            }
            // A null slot (an appended slot not yet filled) is drawn blank, but it still gets
            // remove listeners tagged with its index.
            if (this.lines[index] != null) {
                holder.numberView.setText(Integer.toString(this.lines[index].typeCode));
                holder.accountView.setText(this.lines[index].displayName());
                // Active lines (new entries added through fillEntries) use formatAmountPlain;
                // loaded lines use formatAmount.
                if (this.lines[index].isActive) {
                    holder.debitView.setText(BillingUtils.formatAmountPlain(this.lines[index].cost, false));
                    holder.creditView.setText(BillingUtils.formatAmountPlain(this.lines[index].price, false));
                    holder.vatValueView.setText(BillingUtils.formatAmountPlain(this.lines[index].minPrice, false));
                    holder.vatRateView.setText(BillingUtils.formatAmountPlain(this.lines[index].discount, false));
                } else {
                    holder.debitView.setText(BillingUtils.formatAmount(this.lines[index].cost, false));
                    holder.creditView.setText(BillingUtils.formatAmount(this.lines[index].price, false));
                    holder.vatValueView.setText(BillingUtils.formatAmount(this.lines[index].minPrice, false));
                    holder.vatRateView.setText(BillingUtils.formatAmount(this.lines[index].discount, false));
                }
                holder.notesView.setText(this.lines[index].note2);
                holder.currencyView.setText(this.lines[index].unit);
                holder.costView.setText(this.lines[index].note1);
                // RemoveClickListener reads the row position back from these tags; new listeners
                // are attached on every bind.
                holder.removeLayout.setTag(Integer.valueOf(index));
                holder.removeLayout.setOnClickListener(new RemoveClickListener());
                holder.removeImage.setTag(Integer.valueOf(index));
                holder.removeImage.setOnClickListener(new RemoveClickListener());
            } else {
                holder.numberView.setText("");
                holder.accountView.setText("");
                holder.debitView.setText("");
                holder.creditView.setText("");
                holder.vatValueView.setText("");
                holder.vatRateView.setText("");
                holder.currencyView.setText("");
                holder.costView.setText("");
                holder.notesView.setText("");
                holder.removeLayout.setTag(Integer.valueOf(index));
                holder.removeLayout.setOnClickListener(new RemoveClickListener());
                holder.removeImage.setTag(Integer.valueOf(index));
                holder.removeImage.setOnClickListener(new RemoveClickListener());
            }
            // Colour priority: a line marked removed gets the fixed colour -65536, then the
            // current row gets lastRow, then even positions get selectedRow and odd positions
            // pendingIndex.
            if (indexOfSelected(this.lines[index].guid) != -1) {
                holder.setRowColor(-65536);
            } else if (currentRow == index) {
                holder.setRowColor(lastRow);
            } else if (index % 2 == 0) {
                holder.setRowColor(selectedRow);
            } else {
                holder.setRowColor(this.pendingIndex);
            }
            holder.setTextBlack();
        } catch (Exception e) {
            ArbGlobal.addError("Acc531", e);
        }
        return view;
    }

    /**
     * Saves a header entry, then posts each line not marked removed plus, unless notesVisible, a
     * counter line on accountGuid. The steps run in order: pack line values into ConnectionInfo2
     * items, resolve a forced cost center, then build and save the RecordData2 items.
     */
    public void postTieEntries(String bondGuid, String notes, String reference, String patternGuid, String accountGuid, String currencyGuid, double currencyRate, int priceCode) throws Exception {
        // The header is saved first, so its GUID is available for the items saved at the end.
        String entryGuid = BillingUtils.saveEntryBond(1, patternGuid, notes, reference, "", currencyGuid, currencyRate, priceCode, true, AppDatabase.sessionId, "00000000-0000-0000-0000-000000000000", bondGuid);
        ArrayList<ConnectionInfo2> localItems = new ArrayList<>();
        for (int i = 0; i < this.notes; i++) {
            if (indexOfSelected(this.lines[i].guid) == -1) {
                double cost = this.lines[i].cost;
                double price = this.lines[i].price;
                double minPrice = this.lines[i].minPrice;
                // A negative VAT value means the VAT is already inside the amount. It is taken out
                // of each nonzero side and the VAT is made positive. Example: cost 115 and
                // minPrice -15 become cost 100 and VAT 15.
                if (minPrice < 0.0d) {
                    if (cost != 0.0d) {
                        cost += minPrice;
                    }
                    if (price != 0.0d) {
                        price += minPrice;
                    }
                    minPrice *= -1.0d;
                }
                // A line without a GUID gets a new one, written back into the line as well as into
                // the posted item.
                if (this.lines[i].guid.equals("00000000-0000-0000-0000-000000000000")) {
                    this.lines[i].guid = ArbSQLGlobal.newGuid();
                }
                String lineCurrencyGuid = this.lines[i].unitGuid;
                double lineRate = this.lines[i].unitFactor;
                // Lines without their own currency are posted in the voucher currency at the
                // voucher rate.
                if (lineCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    lineCurrencyGuid = currencyGuid;
                    lineRate = currencyRate;
                }
                // ConnectionInfo2 is used only as a carrier: title holds the account GUID, code
                // the account name, latitude/longitude/altitude the debit/credit/VAT, phone the
                // cost center, address and radius the currency and rate, key the line text, and
                // ownerName/ownerCode the voucher notes and reference.
                ConnectionInfo2 tieItem = new ConnectionInfo2();
                tieItem.guid = this.lines[i].guid;
                tieItem.title = this.lines[i].barcode;
                tieItem.code = this.lines[i].name;
                tieItem.latitude = cost;
                tieItem.longitude = price;
                tieItem.altitude = minPrice;
                tieItem.phone = this.lines[i].storeGuid;
                tieItem.address = lineCurrencyGuid;
                tieItem.radius = lineRate;
                tieItem.key = this.lines[i].note2;
                tieItem.ownerName = notes;
                tieItem.ownerCode = reference;
                localItems.add(tieItem);
            }
        }
        // A zero voucher rate stops the posting here, after the header was saved and before any
        // item is saved.
        if (currencyRate == 0.0d) {
            throw new Exception(AppDatabase.translate("Error Tie Main"));
        }
        String costGuid = "00000000-0000-0000-0000-000000000000";
        // When cost centers are forced, a main account flagged IsForceCostCenter supplies the cost
        // center for the counter lines.
        if (AppSettings.checkForceCost()) {
            // cost center forced by the main account, if any
            String query = StringHelper.concat3(" select GUID, IsForceCostCenter, CostGUID from Accounts  where GUID = '", accountGuid.replace("'", "''"), "'");
            if (!this.emptyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                query = StringHelper.concat4(query, "or GUID = '", this.emptyGuid.replace("'", "''"), "'");
            }
            ArbDbCursor accountCursor = AppDatabase.getDatabase().rawQuery(query);
            try {
                accountCursor.moveToFirst();
                while (!accountCursor.isAfterLast()) {
                    // Only a match on the main account changes costGuid; the row for the default
                    // VAT account (emptyGuid) does not.
                    if (accountCursor.getBool("IsForceCostCenter")) {
                        if (accountGuid.equals(accountCursor.getGuid("GUID"))) {
                            costGuid = accountCursor.getGuid("CostGUID");
                        }
                        if (this.emptyGuid.equals(accountCursor.getGuid("GUID"))) {
                            accountCursor.getGuid("CostGUID");
                        }
                    }
                    accountCursor.moveToNext();
                }
            } finally {
                if (accountCursor != null) {
                    accountCursor.close();
                }
            }
        }
        ArrayList<RecordData2> entryItems = new ArrayList<>();
        for (int i = 0; i < localItems.size(); i++) {
            ConnectionInfo2 item = localItems.get(i);
            if (item != null) {
                if (item.altitude < 0.0d) {
                    throw new Exception("Error VAT");
                }
                String itemNotes = item.ownerName;
                String itemReference = item.ownerCode;
                String itemGuid = item.guid;
                String itemAccountGuid = item.title;
                String itemAccountName = item.code;
                String itemCurrencyGuid = item.address;
                String itemCostGuid = item.phone;
                // With dirty set, each counter line takes the cost center of its own line instead
                // of the forced or empty one.
                costGuid = this.dirty ? itemCostGuid : costGuid;
                double debit = item.latitude;
                double credit = item.longitude;
                double rate = item.radius;
                String itemText = item.key;
                String linkName = item.linkName;
                double linkValue = item.linkValue;
                String linkGuid = item.linkGuid;
                double vat = item.altitude;
                double counterDebit;
                double counterCredit;
                // The counter side carries the gross amount: VAT is added back onto each nonzero
                // side. Example: debit 100 and VAT 15 give counterDebit 115, which the counter
                // line posts as credit.
                if (item.altitude > 0.0d) {
                    if (debit != 0.0d) {
                        counterDebit = item.altitude + debit;
                    } else {
                        counterDebit = debit;
                    }
                    if (credit != 0.0d) {
                        counterCredit = item.altitude + credit;
                    } else {
                        counterCredit = credit;
                    }
                } else {
                    counterDebit = debit;
                    counterCredit = credit;
                }
                RecordData2 entryItem = new RecordData2();
                entryItem.guid = itemGuid;
                entryItem.parentGuid = itemAccountGuid;
                entryItem.accountName = itemAccountName;
                entryItem.unitGuid = accountGuid;
                // Amounts are multiplied by the line rate before posting. Example: debit 100 at
                // rate 3.75 gives quantity 375.
                entryItem.quantity = debit * rate;
                entryItem.price = credit * rate;
                entryItem.additionalValue = vat * rate;
                entryItem.accountGuid = itemCostGuid;
                entryItem.storeGuid = itemCurrencyGuid;
                entryItem.rate = rate;
                entryItem.name = itemText;
                entryItem.notes = itemNotes;
                entryItem.reference = itemReference;
                // Every item is tied to the default VAT account GUID taken from
                // billState.defVatAccGuid.
                entryItem.tieGuid = this.emptyGuid;
                entryItems.add(entryItem);
                // The counter line swaps the sides: the line's credit becomes the counter debit
                // and the debit the counter credit, with no VAT.
                if (!this.notesVisible) {
                    // counter entry on the main account, debit and credit swapped
                    RecordData2 counterItem = new RecordData2();
                    counterItem.parentGuid = accountGuid;
                    counterItem.unitGuid = itemAccountGuid;
                    counterItem.quantity = counterCredit * rate;
                    counterItem.price = counterDebit * rate;
                    counterItem.additionalValue = 0.0d;
                    counterItem.accountGuid = costGuid;
                    // A counter line in another currency than the voucher is labelled with the
                    // voucher currency and rate, while its amounts were already multiplied by the
                    // line rate.
                    if (itemCurrencyGuid.toUpperCase().equals(currencyGuid.toUpperCase())) {
                        counterItem.storeGuid = itemCurrencyGuid;
                        counterItem.rate = rate;
                    } else {
                        counterItem.storeGuid = currencyGuid;
                        counterItem.rate = currencyRate;
                    }
                    counterItem.name = itemText;
                    counterItem.notes = itemNotes;
                    counterItem.reference = itemReference;
                    counterItem.tieGuid = this.emptyGuid;
                    entryItems.add(counterItem);
                }
            }
        }
        // The header GUID from saveEntryBond groups the entry lines and counter lines.
        BillingUtils.saveEntryItems(this.activity, entryGuid, entryItems, false, true, 1);
    }

    /**
     * Clearing the field makes a later append in fillEntries load no voucher rows.
     */
    public void closeCursor() {
        ArbDbCursor arbDbCursor = this.cursor;
        if (arbDbCursor != null) {
            arbDbCursor.close();
            this.cursor = null;
        }
    }

    /**
     * Rate used to bring a line to the voucher currency: its own factor, or defaultRate when it
     * has no currency.
     */
    public double getRate(int index) {
        return this.lines[index].unitGuid.equals("00000000-0000-0000-0000-000000000000") ? this.defaultRate : this.lines[index].unitFactor;
    }

    @Override
    public int getCount() {
        // The count includes lines marked removed and any null slots.
        return this.notes;
    }

    @Override
    public Object getItem(int index) {
        // Returns the position itself, not the line.
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Sums credits of lines not marked removed, converted to the voucher currency. An exception
     * ends the loop, is logged under Acc012, and the sum reached so far is returned.
     */
    public double sumCredit() {
        double total = 0.0d;
        try {
            for (int i = 0; i < this.notes; i++) {
                if (indexOfSelected(this.lines[i].guid) == -1) {
                    // Example: price 50 at rate 3.75 with defaultRate 1 adds 187.5.
                    total += (this.lines[i].price * getRate(i)) / this.defaultRate;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc012", e);
        }
        return total;
    }

    /**
     * Same as sumCredit but over debits (cost); errors are logged under Acc006.
     */
    public double sumDebit() {
        double total = 0.0d;
        try {
            for (int i = 0; i < this.notes; i++) {
                if (indexOfSelected(this.lines[i].guid) == -1) {
                    total += (this.lines[i].cost * getRate(i)) / this.defaultRate;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc006", e);
        }
        return total;
    }

    /**
     * Counts lines whose GUID is not in the removed list; this is what the posting methods will
     * post.
     */
    public int countActive() {
        int count = 0;
        try {
            for (int i = 0; i < this.notes; i++) {
                if (indexOfSelected(this.lines[i].guid) == -1) {
                    count++;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc687", e);
        }
        return count;
    }

    /**
     * Returns the slot of guid in the static removed list, or -1. Errors are logged under Acc533
     * and also give -1.
     */
    public int indexOfSelected(String guid) {
        try {
            // selectedIndex is the last used slot, so the bound is inclusive and -1 means an empty
            // list.
            for (int i = 0; i <= BaseBondAdapter.selectedIndex; i++) {
                if (BaseBondAdapter.labels[i].equals(guid)) {
                    return i;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc533", e);
        }
        return -1;
    }

    /**
     * Posts each line not marked removed as one item under voucherGuid. Each item gets a new GUID,
     * and no VAT or counter line is added.
     */
    public void postBondEntries(String voucherGuid, String currencyGuid, double rate, String notes, String reference) throws Exception {
        ArrayList<RecordData2> localItems = new ArrayList<>();
        for (int i = 0; i < this.notes; i++) {
            if (indexOfSelected(this.lines[i].guid) == -1) {
                RecordData2 entryItem = new RecordData2();
                entryItem.guid = ArbSQLGlobal.newGuid();
                entryItem.parentGuid = this.lines[i].barcode;
                int count = this.notes;
                String guid = "00000000-0000-0000-0000-000000000000";
                // Only when the list holds exactly two lines (removed ones included) does each
                // line name the other line's account as its counter account; otherwise the counter
                // stays empty.
                if (count == 2) {
                    ProductRecord pair = i == 0 ? this.lines[1] : this.lines[0];
                    guid = pair.barcode;
                }
                entryItem.unitGuid = guid;
                // Lines without their own currency use the voucher currency and rate; others use
                // their own, and amounts are multiplied by that rate.
                if (this.lines[i].unitGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    entryItem.quantity = this.lines[i].cost * rate;
                    entryItem.price = this.lines[i].price * rate;
                    entryItem.storeGuid = currencyGuid;
                    entryItem.rate = rate;
                } else {
                    entryItem.quantity = this.lines[i].cost * this.lines[i].unitFactor;
                    entryItem.price = this.lines[i].price * this.lines[i].unitFactor;
                    entryItem.storeGuid = this.lines[i].unitGuid;
                    entryItem.rate = this.lines[i].unitFactor;
                }
                entryItem.name = this.lines[i].note2;
                entryItem.accountGuid = this.lines[i].storeGuid;
                entryItem.notes = notes;
                entryItem.reference = reference;
                localItems.add(entryItem);
            }
        }
        BillingUtils.saveEntryItems(this.activity, voucherGuid, localItems, false, true, 1);
    }

    /**
     * Like recalcVat, but the VAT base is the absolute difference of debit and credit, and
     * activity is not notified. Example: cost 100, price 0 and discount 10 give
     * calcPercentAmount(1, 100, 10).
     */
    public void recalcRates() {
        try {
            for (int i = 0; i < this.notes; i++) {
                if (indexOfSelected(this.lines[i].guid) == -1) {
                    double discount = this.lines[i].discount;
                    if (discount != 0.0d) {
                        int z = 1;
                        if (discount < 0.0d) {
                            discount *= -1.0d;
                            z = 0;
                        }
                        double cost = this.lines[i].cost - this.lines[i].price;
                        if (cost < 0.0d) {
                            cost *= -1.0d;
                        }
                        this.lines[i].minPrice = (cost == 0.0d || discount == 0.0d) ? 0.0d : MaterialCostHelper.calcPercentAmount(z, cost, discount);
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc012", e);
        }
    }

    /**
     * Caches the row views so getView does not search the layout again for a recycled row.
     */
    public final class RowHolder {
        public TextView numberView;
        public TextView accountView;
        public TextView debitView;
        public TextView creditView;
        public TextView vatValueView;
        public TextView vatRateView;
        public TextView notesView;
        public TextView currencyView;
        public TextView costView;
        public LinearLayout removeLayout;
        public ImageView removeImage;

        public RowHolder() {
        }

        /**
         * Paints one background colour on the remove area and every text cell; the remove image
         * keeps its own background.
         */
        public void setRowColor(int i) {
            this.removeLayout.setBackgroundColor(i);
            this.numberView.setBackgroundColor(i);
            this.accountView.setBackgroundColor(i);
            this.debitView.setBackgroundColor(i);
            this.creditView.setBackgroundColor(i);
            this.vatValueView.setBackgroundColor(i);
            this.vatRateView.setBackgroundColor(i);
            this.notesView.setBackgroundColor(i);
            this.currencyView.setBackgroundColor(i);
            this.costView.setBackgroundColor(i);
        }

        /**
         * Uses one fixed text colour for every cell, so text colour never depends on the row
         * background.
         */
        public void setTextBlack() {
            this.numberView.setTextColor(-16777216);
            this.accountView.setTextColor(-16777216);
            this.debitView.setTextColor(-16777216);
            this.creditView.setTextColor(-16777216);
            this.vatValueView.setTextColor(-16777216);
            this.vatRateView.setTextColor(-16777216);
            this.notesView.setTextColor(-16777216);
            this.currencyView.setTextColor(-16777216);
            this.costView.setTextColor(-16777216);
        }
    }

    /**
     * Toggles the removed mark of the row whose index is stored in the clicked view's tag.
     */
    public final class RemoveClickListener implements View.OnClickListener {
        public RemoveClickListener() {
        }

        @Override
        public void onClick(View view) {
            try {
                int index = ((Integer) view.getTag()).intValue();
                // Ignores negative indices, null slots and lines whose GUID is an empty string.
                if (index >= 0 && BondEntryAdapter.this.lines[index] != null && !BondEntryAdapter.this.lines[index].guid.equals("")) {
                    try {
                        String guid = BondEntryAdapter.this.lines[index].guid;
                        try {
                            // Example: labels a, b, c with selectedIndex 2. Clicking a's row
                            // copies c into slot 0 and leaves selectedIndex 1, so the marks become
                            // c, b. Clicking a again appends it in slot 2.
                            int i = BondEntryAdapter.this.indexOfSelected(guid);
                            // Clicking toggles the removed mark. An existing slot is freed by
                            // moving the last live slot into it. A new mark is appended after the
                            // last live slot.
                            if (i != -1) {
                                BaseBondAdapter.labels[i] = BaseBondAdapter.labels[BaseBondAdapter.selectedIndex--];
                            } else {
                                BaseBondAdapter.labels[++BaseBondAdapter.selectedIndex] = guid;
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc534", e);
                        }
                        // The list is redrawn so the changed row colour shows, then VAT values are
                        // recalculated without the removed lines.
                        BondEntryAdapter.this.notifyDataSetChanged();
                        BondEntryAdapter.this.recalcVat();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc008", e);
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc532", e);
            }
        }
    }
}
