/*
 * Recomputes the before-tax, tax and after-tax columns of a tax report grid in place once its rows
 * are loaded. setAdapter calls formatTaxRows for right-to-left layouts and applyTaxEffect
 * otherwise. Both methods read raw amounts from columns 9, 10 and 11 and write formatted values
 * back into columns 6, 7, 8 and 11, and both take row GUIDs from column 18. Only applyTaxEffect
 * adds up totals, marks versions and deleted rows, and colors the rows; formatTaxRows sets all
 * three totals to zero.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class TaxBondPreview extends ReportPreview {
    /**
     * The base amount is column 10 if it is positive, otherwise column 9 if that is positive,
     * otherwise 0, and a positive column 10 flips the sign of the tax. For example, 0, 100 and 15
     * give before 100, tax -15 and after 85, while 200, 0 and 30 give 200, 30 and 230. With
     * isEffectTax and column 9 positive, that last case shows -200, -30 and -230, while column 11
     * keeps 30.
     */
    public final void applyTaxEffect(ReportPreviewAdapter anAdapter) {
        boolean isEffectTax = getExtrasBool("isEffectTax");
        double totalBefore = 0;
        double totalTax = 0;
        double totalAfter = 0;
        double val, bef, tax, aff;
        // Cells are indexed as cells[column][row], and column 0 gives the row count.
        for (int i = 0; i < anAdapter.cells[0].length; i++) {
            val = ArbConvert.StrToDouble(anAdapter.cells[9][i]);
            bef = ArbConvert.StrToDouble(anAdapter.cells[10][i]);
            tax = ArbConvert.StrToDouble(anAdapter.cells[11][i]);
            aff = 0;
            // A version above 0 is appended to column 1 as ":n", and column 19 holds the deleted
            // flag.
            int version = ArbConvert.StrToInt(anAdapter.cells[20][i]);
            boolean isDeleted = ArbConvert.StrToBool(anAdapter.cells[19][i]);
            if (version > 0) {
                anAdapter.cells[1][i] += ":" + Integer.toString(version);
            }
            if (isDeleted && !rtlLayout) {
                anAdapter.cells[1][i] += "/" + getLang(R.string.delete);
            }
            if (bef > 0) {
                tax *= -1;
            }
            if (val > 0) {
                aff = val;
            }
            if (bef > 0) {
                aff = bef;
            }
            bef = aff;
            aff = aff + tax;
            double effectTax = tax;
            if (isEffectTax && val > 0) {
                aff *= -1;
                effectTax = -1 * tax;
                bef *= -1;
            }
            // deleted rows are shown but left out of the totals
            if (!isDeleted) {
                totalBefore += bef;
                totalTax += effectTax;
                totalAfter += aff;
            }
            anAdapter.cells[11][i] = BillingUtils.formatAmount(tax, false);
            anAdapter.cells[6][i] = BillingUtils.formatAmount(bef, false);
            anAdapter.cells[7][i] = BillingUtils.formatAmount(effectTax, false);
            anAdapter.cells[8][i] = BillingUtils.formatAmount(aff, false);
            // The row GUID is taken from column 18.
            anAdapter.rows[i].guid = anAdapter.cells[18][i];
            if (isDeleted) {
                anAdapter.textColors[i] = Color.RED;
            } else {
                anAdapter.textColors[i] = Color.BLACK;
            }
        }
        setTotal(0, getLang(R.string.total_before_tax) + ": " + BillingUtils.formatAmount(totalBefore, true));
        setTotal(1, getLang(R.string.total_tax) + ": " + BillingUtils.formatAmount(totalTax, true));
        setTotal(2, getLang(R.string.total_after_tax) + ": " + BillingUtils.formatAmount(totalAfter, true));
    }

    /**
     * This applies the same sign and base-amount rules as applyTaxEffect but without isEffectTax,
     * version or deleted handling, and column 7 gets the plain tax.
     */
    public final void formatTaxRows(ReportPreviewAdapter anAdapter) {
        anAdapter.setRowColors(21, 22);
        double val, bef, tax, aff;
        for (int i = 0; i < anAdapter.cells[0].length; i++) {
            val = ArbConvert.StrToDouble(anAdapter.cells[9][i]);
            bef = ArbConvert.StrToDouble(anAdapter.cells[10][i]);
            tax = ArbConvert.StrToDouble(anAdapter.cells[11][i]);
            aff = 0;
            if (bef > 0) {
                tax *= -1;
            }
            if (val > 0) {
                aff = val;
            }
            if (bef > 0) {
                aff = bef;
            }
            bef = aff;
            aff = aff + tax;
            anAdapter.cells[11][i] = BillingUtils.formatAmount(tax, false);
            anAdapter.cells[6][i] = BillingUtils.formatAmount(bef, false);
            anAdapter.cells[7][i] = BillingUtils.formatAmount(tax, false);
            anAdapter.cells[8][i] = BillingUtils.formatAmount(aff, false);
            anAdapter.rows[i].guid = anAdapter.cells[18][i];
        }
        // No sums are kept here, so all three totals show a formatted zero.
        setTotal(0, getLang(R.string.total_before_tax) + ": " + BillingUtils.formatAmount(0, true));
        setTotal(1, getLang(R.string.total_tax) + ": " + BillingUtils.formatAmount(0, true));
        setTotal(2, getLang(R.string.total_after_tax) + ": " + BillingUtils.formatAmount(0, true));
    }

    @Override
    public final void setAdapter(ReportPreviewAdapter anAdapter) {
        try {
            if (rtlLayout) {
                formatTaxRows(anAdapter);
            } else {
                applyTaxEffect(anAdapter);
            }
        } catch (Exception ex) {
            // Errors from either formatting pass are recorded under Acc472 and are not rethrown.
            ArbGlobal.addError("Acc472", ex);
        }
    }
}
