/*
 * Reformats the users report rows and shows column totals. setAdapter walks every row once,
 * summing the raw text of columns 6, 7, 8, 11 and 12 before overwriting columns 3 to 12 with
 * formatted text, then writes up to five totals with setTotal.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class UsersPreview extends ReportPreview {
	@Override
	public final void setAdapter(ReportPreviewAdapter adapter) {
		try {
			double boxTotal = 0, bankTotal = 0, futuresTotal = 0;
			double qtyTotal = 0, giftQtyTotal = 0;
			// Rows are counted from column 1, so every touched column must have at least that many
			// entries.
			for (int i = 0; i < adapter.cells[1].length; i++) {
				// Totals are parsed from the raw cell text here, before the same cells are
				// replaced by formatted text further down the loop.
				boxTotal += ArbConvert.StrToDouble(adapter.cells[6][i]);
				bankTotal += ArbConvert.StrToDouble(adapter.cells[7][i]);
				futuresTotal += ArbConvert.StrToDouble(adapter.cells[8][i]);
				qtyTotal += ArbConvert.StrToDouble(adapter.cells[11][i]);
				giftQtyTotal += ArbConvert.StrToDouble(adapter.cells[12][i]);
				adapter.cells[3][i] = BillingUtils.formatAmountText(adapter.cells[3][i]);
				adapter.cells[4][i] = BillingUtils.formatAmountText(adapter.cells[4][i]);
				adapter.cells[5][i] = BillingUtils.formatAmountText(adapter.cells[5][i]);
				adapter.cells[6][i] = BillingUtils.formatAmountText(adapter.cells[6][i]);
				adapter.cells[7][i] = BillingUtils.formatAmountText(adapter.cells[7][i]);
				adapter.cells[8][i] = BillingUtils.formatAmountText(adapter.cells[8][i]);
				adapter.cells[9][i] = BillingUtils.formatAmountText(adapter.cells[9][i]);
				adapter.cells[10][i] = BillingUtils.formatAmountText(adapter.cells[10][i]);
				// Columns 11 and 12 use price formatting, while 3 to 10 use amount formatting.
				adapter.cells[11][i] = BillingUtils.formatPriceText(adapter.cells[11][i]);
				adapter.cells[12][i] = BillingUtils.formatPriceText(adapter.cells[12][i]);
			}
			setTotal(0,
					AppDatabase.getLang(R.string.box) + ": "
							+ BillingUtils.formatAmount(boxTotal, true));
			setTotal(1,
					AppDatabase.getLang(R.string.bank) + ": "
							+ BillingUtils.formatAmount(bankTotal, true));
			setTotal(2,
					AppDatabase.getLang(R.string.futures) + ": "
							+ BillingUtils.formatAmount(futuresTotal, true));
			// The box, bank and futures totals are always set, even at zero; the two quantity
			// totals appear only when non-zero.
			if (qtyTotal != 0)
				setTotal(3,
						AppDatabase.getLang(R.string.qty) + ": "
								+ BillingUtils.formatPriceDecimals(qtyTotal, true));
			if (giftQtyTotal != 0)
				setTotal(4,
						AppDatabase.getLang(R.string.gift_qty)
								+ ": "
								+ BillingUtils.formatPriceDecimals(giftQtyTotal,
										true));
		} catch (Exception e) {
			// Any exception is logged under Acc366, leaving the remaining cells and totals
			// untouched.
			ArbGlobal.addError("Acc366", e);
		}
	}
}
