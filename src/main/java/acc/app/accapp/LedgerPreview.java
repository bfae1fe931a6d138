/*
 * Shows a ledger preview. It can insert an opening-balance row, then walks the rows once to build
 * a running balance, format the amounts, set row colours and links, and fill the debit, credit and
 * balance totals. The field indices match the select list that LedgerReport builds: 1 Notes, 2
 * Debit, 3 Credit, 4 Balance, 7 TypeName, 11 to 14 bill and bond number and name, 15
 * EntryBondsGUID, 16 ContraAccGUID, 17 TaxNumberCust.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class LedgerPreview extends ReportPreview
{
    @Override
    public final void setAdapter(ReportPreviewAdapter adapter)
    {
        try
        {
            // LedgerReport puts the account GUID under this key, and every row's noteGuid gets it
            // below.
            String NoteGUID = this.getExtrasGUID("ReconciliationGUID");
            boolean isPreviousBalance = this.getExtrasBool("isPreviousBalance");
            boolean isShowTaxNumber = this.getExtrasBool("isShowTaxNumber");
            double previousBalance = 0.0;
            // sql2 and rtlLayout are inherited. LedgerReport leaves sql2 empty on its
            // stored-procedure path, so an opening balance is only queried for the locally built
            // query.
            if (isPreviousBalance && !sql2.equals("") && !rtlLayout)
                previousBalance = AppDatabase.getInstance().getDoubleSQL(sql2, "Balance", 0.0);
            if (previousBalance != 0.0)
            {
                // Prepend a column carrying the balance brought forward
                String[][] cells = new String[adapter.cells.length][adapter.cells[0].length + 1];
                for (int i = 0; i < adapter.cells.length; i++)
                    cells[i][0] = "";
                cells[1][0] = AppDatabase.getString(R.string.previous_balance);
                if (previousBalance > 0)
                    cells[2][0] = BillingUtils.formatAmount(previousBalance, false);
                else
                    cells[3][0] = BillingUtils.formatAmount(previousBalance * -1, false);
                // Shifts each old row i to i+1, which leaves index 0 for the opening row.
                for (int i = 0; i < adapter.cells[0].length; i++)
                    for (int j = 0; j < adapter.cells.length; j++)
                        cells[j][i + 1] = adapter.cells[j][i];
                // Copies the grid back into the adapter and re-initializes it with the new row
                // count, so that rows and backgroundColors are sized for the extra row.
                adapter.cells = new String[cells.length][cells[0].length];
                for (int i = 0; i < adapter.cells[0].length; i++)
                    for (int j = 0; j < adapter.cells.length; j++)
                        adapter.cells[j][i] = cells[j][i];
                adapter.initialize(cells[0].length);
            }
            double TotalDebit = 0.0;
            double TotalCredit = 0.0;
            double Balance = 0.0;
            for (int i = 0; i < adapter.cells[0].length; i++)
            {
                // The running balance uses the raw cell text before formatting. For rows of debit
                // 100 and then credit 30, the balance is 100 and then 70. An opening row adds into
                // it like any other row.
                Balance = Balance + ArbConvert.StrToDouble(adapter.cells[2][i]) - ArbConvert.StrToDouble(adapter.cells[3][i]);
                adapter.cells[2][i] = BillingUtils.formatAmountText(adapter.cells[2][i]);
                adapter.cells[3][i] = BillingUtils.formatAmountText(adapter.cells[3][i]);
                if (rtlLayout)
                    adapter.cells[4][i] = BillingUtils.formatAmountText(adapter.cells[4][i]);
                else
                    adapter.cells[4][i] = BillingUtils.formatAmount(Balance, false);
                // The totals parse the already-formatted cells. The opening row counts toward the
                // debit or credit total.
                TotalDebit += ArbConvert.StrToDouble(adapter.cells[2][i]);
                TotalCredit += ArbConvert.StrToDouble(adapter.cells[3][i]);
                // The tests run in order, so the last empty field among Debit, Credit and Balance
                // decides the colour.
                if (adapter.cells[2][i].equals(""))
                    adapter.backgroundColors[i] = 0xffe6e6e6;
                if (adapter.cells[3][i].equals(""))
                    adapter.backgroundColors[i] = 0xfffffffe;
                if (adapter.cells[4][i].equals(""))
                    adapter.backgroundColors[i] = 0xffcfe09b;
                adapter.rows[i].groupGuid = adapter.cells[15][i];
                adapter.rows[i].customerGuid = adapter.cells[16][i];
                adapter.rows[i].noteGuid = NoteGUID;
                // TypeName becomes "name:number" from the bill fields, or else from the bond
                // fields when there is no bill name.
                if (!adapter.cells[12][i].equals(""))
                    adapter.cells[7][i] = adapter.cells[12][i] + ":" + adapter.cells[11][i];
                else if (!adapter.cells[14][i].equals(""))
                    adapter.cells[7][i] = adapter.cells[14][i] + ":" + adapter.cells[13][i];
                // One Customers lookup per row, keyed by the row's contra account GUID.
                if (isShowTaxNumber)
                    adapter.cells[17][i] = AppDatabase.getDatabase().getValueStr("Customers", "TaxNumber", "AccountGUID = '" + adapter.cells[16][i] + "'", "");
            }
            setTotal(0, getLang(R.string.total_debtor) + ": " + BillingUtils.formatAmount(TotalDebit, true));
            setTotal(1, getLang(R.string.total_creditor) + ": " + BillingUtils.formatAmount(TotalCredit, true));
            // The sign picks the suffix. A balance of -70 prints as 70 followed by the credit
            // label, and a zero balance gets no suffix.
            if (Balance == 0.0)
                setTotal(3, getLang(R.string.balance) + ": " + BillingUtils.formatAmount(Balance, true));
            else if (Balance > 0.0)
                setTotal(3, getLang(R.string.balance) + ": " + BillingUtils.formatAmount(Balance, true) + " " + getLang(R.string.debit));
            else if (Balance < 0.0)
                setTotal(3, getLang(R.string.balance) + ": " + BillingUtils.formatAmount(Balance * -1, true) + " " + getLang(R.string.credit));
        }
        catch (Exception ex)
        {
            // Any exception is logged under this code, and any rows already changed stay changed.
            ArbGlobal.addError("Acc472", ex);
        }
    }
}
