/*
 * Prepares bond account movement rows for display and computes the debtor, creditor and VAT footer
 * totals. setAdapter picks one of two passes. formatMovementRows rewrites the amounts, moves a
 * negative VAT off the debtor or creditor amount, labels rows and sets backgrounds.
 * summarizeMovementRows applies row colours from columns 19 and 20 and only sums the raw values.
 * Both passes copy the group and customer GUIDs from columns 15 and 17 onto each row.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BondAccMovementPreview extends ReportPreview {
    public final void formatMovementRows(ReportPreviewAdapter adapter) {
        double totalDebtor = 0;
        double totalCreditor = 0;
        double totalVat = 0;

        for (int index = 0; index < adapter.cells[0].length; index++) {
            // Column 1 becomes "column 1: column 0" for display.
            adapter.cells[1][index] = adapter.cells[1][index] + ": " + adapter.cells[0][index];

            double vat = ArbConvert.StrToDouble(adapter.cells[8][index]);
            double debtorAmount = ArbConvert.StrToDouble(adapter.cells[6][index]);
            double creditorAmount = ArbConvert.StrToDouble(adapter.cells[7][index]);

            // A negative VAT is folded into a positive amount and then flipped: debtor 115 with
            // VAT -15 becomes debtor 100 and VAT 15. After the flip VAT is positive, so the
            // creditor check cannot also fire for that row.
            if ((debtorAmount > 0) && (vat < 0)) {
                debtorAmount += vat;
                vat = -vat;
            }

            if ((creditorAmount > 0) && (vat < 0)) {
                creditorAmount += vat;
                vat = -vat;
            }

            totalVat += vat;
            totalDebtor += debtorAmount;
            totalCreditor += creditorAmount;

            adapter.cells[6][index] = BillingUtils.formatAmount(debtorAmount, false);
            adapter.cells[7][index] = BillingUtils.formatAmount(creditorAmount, false);
            adapter.cells[8][index] = BillingUtils.formatAmount(vat, false);

            // An empty formatted debtor cell sets one background. The empty creditor check runs
            // second, so it wins when both cells are empty.
            if (adapter.cells[6][index].equals("")) {
                adapter.backgroundColors[index] = 0xffe6e6e6;
            }

            if (adapter.cells[7][index].equals("")) {
                adapter.backgroundColors[index] = 0xfffffffe;
            }

            adapter.rows[index].groupGuid = adapter.cells[15][index];
            adapter.rows[index].customerGuid = adapter.cells[17][index];
        }

        setTotal(0, getLang(R.string.total_debtor) + ": " + BillingUtils.formatAmount(totalDebtor, true));
        setTotal(1, getLang(R.string.total_creditor) + ": " + BillingUtils.formatAmount(totalCreditor, true));

        // The VAT total appears only when it is non-zero. It is formatted with false, while the
        // other totals use true.
        if (totalVat != 0) {
            setTotal(2, getLang(R.string.vat) + ": " + BillingUtils.formatAmount(totalVat, false));
        }
    }

    public final void summarizeMovementRows(ReportPreviewAdapter adapter) {
        adapter.setRowColors(19, 20);

        double totalDebtor = 0;
        double totalCreditor = 0;
        double totalVat = 0;

        // This pass makes no VAT adjustment and no reformatting; the totals come straight from the
        // cell text.
        for (int index = 0; index < adapter.cells[0].length; index++) {
            double vat = ArbConvert.StrToDouble(adapter.cells[8][index]);
            double debtorAmount = ArbConvert.StrToDouble(adapter.cells[6][index]);
            double creditorAmount = ArbConvert.StrToDouble(adapter.cells[7][index]);

            adapter.rows[index].groupGuid = adapter.cells[15][index];
            adapter.rows[index].customerGuid = adapter.cells[17][index];

            totalVat += vat;
            totalDebtor += debtorAmount;
            totalCreditor += creditorAmount;
        }

        setTotal(0, getLang(R.string.total_debtor) + ": " + BillingUtils.formatAmount(totalDebtor, true));
        setTotal(1, getLang(R.string.total_creditor) + ": " + BillingUtils.formatAmount(totalCreditor, true));

        if (totalVat != 0) {
            setTotal(2, getLang(R.string.vat) + ": " + BillingUtils.formatAmount(totalVat, false));
        }
    }

    // *******************************************************************************
    // setAdapter()
    // *******************************************************************************
    @Override
    public final void setAdapter(ReportPreviewAdapter adapter) {
        try {
            if (rtlLayout) {
                summarizeMovementRows(adapter);
            }
            else {
                formatMovementRows(adapter);
            }
        }
        catch (Exception err) {
            ArbGlobal.addError("Acc472", err);
        }
    }
}
