/*
 * Adapts an array of ProductRecord voucher lines for a ListView and edits one of them at a time in
 * a details dialog. The caller sets currentRow, then calls showDetails, which builds the dialog,
 * fills every field from lines[currentRow] and attaches watchers to the debit and credit fields
 * and a listener to the currency spinner. The visibility flags and readOnly decide which sections
 * the dialog hides. When OK is pressed, OkCancelListener copies the edited values back into the
 * same record, marks it changed, and calls recalcAmounts and then refresh. The ready flag is
 * shared with SpinnerSelectListener and tells it when the dialog's currency fields are filled in.
 */
package app.main;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.FormActivity;
import acc.db.arbdatabase.ProductRecord;
import acc.db.arbdatabase.TitledDialog;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public abstract class BaseBondAdapter extends BaseAdapter {

    /**
     * Static, so the value is shared by every adapter instance rather than kept per list.
     */
    public static int selectedIndex = -1;
    public static final String[] labels = new String[100];

    /**
     * Indexed by currentRow in showDetails and OkCancelListener with no bounds or null check, so
     * currentRow must point at an existing, non-null entry before either runs.
     */
    public ProductRecord[] lines;
    public ArbDBEditText debitEdit;
    public ArbDBEditText creditEdit;
    public ArbDBEditText vatValueEdit;
    public ArbDBEditText vatRateEdit;
    public ArbDBEditText notesEdit;
    public AccountsEdit accountsEdit;
    public TitledDialog detailsDialog;
    public ListView listView;
    public FormActivity dbConnection;
    public String sourceGuid = "";
    public boolean debitVisible = true;
    public boolean creditVisible = true;
    public boolean currencyVisible = false;
    public boolean costVisible = false;
    public boolean amountEnabled = true;
    public boolean dirty = false;
    public boolean vatValueVisible = false;
    public boolean vatRateVisible = false;
    public boolean notesVisible = false;
    public boolean totalVisible = false;
    public String emptyGuid = "00000000-0000-0000-0000-000000000000";
    public boolean readOnly = false;
    public double defaultRate = 1;
    public int notes = 0;
    public int defaultIndex = 0;
    public int pendingIndex = -1;
    public int selectedRow = -1;
    public int currentRow = -1;
    public int lastRow = -1;
    public CurrencySpinner currencySpinner;
    public ArbDBEditTotal totalEdit;
    public boolean ready = false;
    public int lastSelected = -1;
    public CostEdit costEdit;

    /**
     * Makes the ListView ask the adapter for its views again, so edits stored in lines appear on
     * screen.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    public void recalcAmounts() {
        throw null;
    }

    /**
     * A new dialog is built only when none exists or the previous one is no longer showing, so a
     * second call while the dialog is open does nothing. Any failure while building it is logged
     * as Acc702 and the dialog may stay unshown.
     */
    public final void showDetails() {
        try {
            if (detailsDialog == null || !detailsDialog.isShowing()) {
                detailsDialog = new TitledDialog(dbConnection, R.layout.edit_details_bound, R.string.details);
                detailsDialog.alignForLocale();
                if (!debitVisible) {
                    detailsDialog.findViewById(R.id.layoutDebit).setVisibility(View.GONE);
                }
                if (!creditVisible) {
                    detailsDialog.findViewById(R.id.layoutCredit).setVisibility(View.GONE);
                }
                // The VAT value and VAT rate sections are also hidden in readOnly mode, whatever
                // their own flags say.
                if (!vatValueVisible || this.readOnly) {
                    detailsDialog.findViewById(R.id.layoutVatValue).setVisibility(View.GONE);
                }
                if (!vatRateVisible || this.readOnly) {
                    detailsDialog.findViewById(R.id.layoutVatRate).setVisibility(View.GONE);
                }
                if (!currencyVisible) {
                    detailsDialog.findViewById(R.id.layoutCurrency).setVisibility(View.GONE);
                }
                accountsEdit = (AccountsEdit) detailsDialog.findViewById(R.id.editAccounts);
                accountsEdit.infoLabel = (TextView) detailsDialog.findViewById(R.id.textAccounts);
                // Offers only accounts with IsView = 1 and Type 1 or 4 that no other account names
                // as its ParentGuid, so only leaf accounts can be picked.
                accountsEdit.loadAccounts(this.dbConnection, " (IsView = 1) and (Type = 1 or Type = 4) and (Accounts.GUID not in (select ParentGuid from Accounts)) ");
                accountsEdit.setGUID(lines[currentRow].guid);
                debitEdit = (ArbDBEditText) detailsDialog.findViewById(R.id.editDebit);
                debitEdit.setText(BillingUtils.formatAmountField(lines[currentRow].debit, true));
                creditEdit = (ArbDBEditText) detailsDialog.findViewById(R.id.editCredit);
                creditEdit.setText(BillingUtils.formatAmountField(lines[currentRow].credit, true));
                vatValueEdit = (ArbDBEditText) detailsDialog.findViewById(R.id.editVatValue);
                vatValueEdit.setText(BillingUtils.formatAmountField(lines[currentRow].vatValue, true));
                vatRateEdit = (ArbDBEditText) detailsDialog.findViewById(R.id.editVatRate);
                vatRateEdit.setText(BillingUtils.formatAmountField(lines[currentRow].vatRate, true));
                notesEdit = (ArbDBEditText) detailsDialog.findViewById(R.id.editNotes);
                notesEdit.setText(lines[currentRow].notes);
                costEdit = (CostEdit) detailsDialog.findViewById(R.id.editCost);
                costEdit.loadCosts(this.dbConnection);
                costEdit.extraWhere = "(IsView=1)";
                costEdit.setGUID(lines[currentRow].costGuid);
                currencySpinner = (CurrencySpinner) detailsDialog.findViewById(R.id.spinnerCurrency);
                totalEdit = (ArbDBEditTotal) detailsDialog.findViewById(R.id.editTie);
                // The watchers are added after the fields have been filled, so the setText calls
                // above do not trigger them.
                debitEdit.addTextChangedListener(new ClearTextWatcher(this));
                creditEdit.addTextChangedListener(new TextClearWatcher(this));
                currencySpinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
                if (!costVisible) {
                    detailsDialog.findViewById(R.id.layoutCost).setVisibility(View.GONE);
                }
                Button ok = (Button) detailsDialog.findViewById(R.id.buttonOK);
                // The tag is how the shared OkCancelListener tells the buttons apart: 1 stores the
                // edit and 0 only closes the dialog.
                ok.setTag(Integer.valueOf(1));
                ok.setOnClickListener(new OkCancelListener());
                Button cancel = (Button) detailsDialog.findViewById(R.id.buttonCancel);
                cancel.setTag(Integer.valueOf(0));
                cancel.setOnClickListener(new OkCancelListener());
                detailsDialog.setCanceledOnTouchOutside(true);
                detailsDialog.show();
                // The currencies are loaded and the line's currency is selected only after show.
                // The line's stored currencyRate is then written into totalEdit, and only after
                // that is ready set to true.
                currencySpinner.loadCurrencies(this.dbConnection, false, false);
                currencySpinner.selectByGuid(lines[currentRow].currencyGuid);
                totalEdit.setText(BillingUtils.formatAmountField(lines[currentRow].currencyRate, true));
                this.ready = true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc702", e);
        }
    }

    /**
     * Reads the Integer tag of the clicked button. Tag 1 validates the chosen account and writes
     * every dialog field into lines[currentRow]. Any other tag dismisses the dialog and leaves the
     * line untouched. Exceptions are logged as Acc766.
     */
    public final class OkCancelListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            try {
                int result = ((Integer) view.getTag()).intValue();
                if (result == 1) {
                    String guid = accountsEdit.getGUID();
                    // When the picked GUID equals this literal, a message is shown and the method
                    // returns before dismissing, so the dialog stays open and the line is not
                    // changed.
                    if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                        acc.db.arbdatabase.AppDatabase.showMessage(R.string.meg_check_account);
                        return;
                    } else {
                        lines[currentRow].guid = guid;
                        lines[currentRow].accountCode = accountsEdit.getCode();
                        lines[currentRow].accountName = accountsEdit.getName();
                        lines[currentRow].debit = debitEdit.getDouble();
                        lines[currentRow].credit = creditEdit.getDouble();
                        lines[currentRow].vatValue = vatValueEdit.getDouble();
                        lines[currentRow].vatRate = vatRateEdit.getDouble();
                        lines[currentRow].notes = notesEdit.getStr();
                        lines[currentRow].currencyName = currencySpinner.getName();
                        lines[currentRow].currencyGuid = currencySpinner.getGUID();
                        lines[currentRow].currencyRate = totalEdit.getDouble();
                        lines[currentRow].costName = costEdit.getName();
                        lines[currentRow].costGuid = costEdit.getGUID();
                        // Marks the record as edited so later code can tell it apart from rows
                        // that were only loaded.
                        lines[currentRow].changed = true;
                        // Runs before refresh, so the redrawn list already shows any amounts
                        // recalcAmounts derives.
                        recalcAmounts();
                        refresh();
                        detailsDialog.dismiss();
                    }
                } else {
                    detailsDialog.dismiss();
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc766", e);
            }
        }
    }


    /** Recomputes the lines' VAT from their rates; the voucher adapters do it for their lines. */
    public void recalcVat() {
    }
}
