/*
 * Reworks the report rows in place. For each row it reads quantity and total, derives the unit
 * price, formats the cells, and adds both values to the footer sums.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Preview for the parts report (POS sales by group, part or material). The query sends Price as 0,
 * so the unit price is worked out here from Total and Qty; quantities and totals are summed.
 */
public class PartsPreview extends ReportPreview {
	@Override
	public final void setAdapter(ReportPreviewAdapter report) {
		try {
			double totalQty = 0, totalValue = 0;
			// Columns: 3 Code, 4 Name, 5 Qty, 6 Price, 7 Total, 11 MaterialGUID, 12 PosGUID.
			for (int row = 0; row < report.cells[1].length; row++) {
				double qty = ArbConvert.StrToDouble(report.cells[5][row]);
				double total = ArbConvert.StrToDouble(report.cells[7][row]);
				// Example: a total of 45 over a quantity of 3 gives a price of 15. A zero quantity
				// leaves the price cell as the query sent it.
				if (qty != 0)
					report.cells[6][row] = BillingUtils.formatAmount(total / qty, false);
				report.cells[5][row] = BillingUtils.formatPriceText(report.cells[5][row]);
				report.cells[7][row] = BillingUtils.formatAmountText(report.cells[7][row]);
				report.rows[row].accountGuid = report.cells[11][row];
				// The sums use the values parsed before formatting, so formatted text is never
				// read back.
				totalQty += qty;
				totalValue += total;
			}
			setTotal(0, getLang(R.string.qty) + ": " + BillingUtils.formatPriceDecimals(totalQty, true));
			// The value total appears only when showPrices is set; the quantity total always
			// appears.
			if (showPrices)
				setTotal(1, getLang(R.string.total) + ": " + BillingUtils.formatAmount(totalValue, true));
		} catch (Exception e) {
			ArbGlobal.addError("Acc367", e);
		}
	}
}
