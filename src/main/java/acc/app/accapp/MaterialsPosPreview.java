/*
 * Reworks the rows of a materials report preview before they are shown. For each row it derives a
 * unit price, reformats the quantity and amount columns, folds columns 10 and 11 into column 12,
 * and links the row to its account and bill. It then sets a quantity total and, when prices are
 * shown, a value total.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

//**********************************
public class MaterialsPosPreview extends ReportPreview 
{  
	//------------------------  setAdapter -----------------------
	@Override
	public final void setAdapter(ReportPreviewAdapter report)	{
		try	{
			double totalValue = 0;
			double totalQty = 0;

			for (int row = 0; row < report.cells[1].length; row++)
			{
				double qty = ArbConvert.StrToDouble(report.cells[8][row]);
				double total = ArbConvert.StrToDouble(report.cells[12][row]);
				
				// The price is column 12 divided by qty, taken before column 12 is adjusted below.
				// Example: qty 4 and total 20 give 5. A zero quantity leaves column 9 unchanged.
				if (qty != 0)
				{
					report.cells[9][row] = BillingUtils.formatAmount(total / qty, false);
				}
				
				report.cells[8][row] = BillingUtils.formatPriceText(report.cells[8][row]);

				report.cells[12][row] = BillingUtils.formatAmount(ArbConvert.StrToDouble(report.cells[12][row]) + ArbConvert.StrToDouble(report.cells[11][row]) - ArbConvert.StrToDouble(report.cells[10][row]), false);

				report.rows[row].accountGuid = report.cells[18][row];
				report.rows[row].billGuid = report.cells[19][row];

				report.cells[13][row] = BillingUtils.formatAmountText(report.cells[13][row]);
				report.cells[14][row] = BillingUtils.formatAmountText(report.cells[14][row]);
			
				totalValue += ArbConvert.StrToDouble(report.cells[12][row]);
				// The quantity total weights each row by column 20.
				totalQty += ArbConvert.StrToDouble(report.cells[8][row]) * ArbConvert.StrToDouble(report.cells[20][row]);
			}

			setTotal(1, getLang(R.string.qty) + ": " + BillingUtils.formatPriceDecimals(totalQty, true));
			if (showPrices) setTotal(1, getLang(R.string.total) + ": " + BillingUtils.formatAmount(totalValue, true));

		}
		catch (Exception e) {
			ArbGlobal.addError("Acc366", e);
		}

	}  
}
