/*
 * Prepares the rows of the daily movement report for display. Each row is colored by its IsInput
 * flag and gets its numeric columns formatted, and the bill and material GUIDs are attached to it.
 * In left-to-right layout the bill number is added to the bill type and the row total is
 * recomputed from price, quantity and adjustments. Quantity and amount totals are added up and
 * shown in the footer. Column indexes follow the inline select and option list in
 * DailyMovementReport, so changing either means changing these indexes.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppDatabase;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class DailyMovementPreview extends ReportPreview
{
		
	@Override
	public final void setAdapter(ReportPreviewAdapter adapter)
	{
    	try
    	{
    		// Put in the intent by DailyMovementReport from its effect-price checkbox; when true,
    		// each price is scaled by column 24 over column 23 (BillTotalNet over BillTotal in the
    		// inline select).
    		boolean effectPriceBond = getExtrasBool("isEffectPrice");    		
    		double totalQty = 0;
    		double totalQtyIn = 0;
    		double totalQtyOut = 0;
    		double totalAmount = 0;
    		double totalAmountIn = 0;
    		double totalAmountOut = 0;
    		double disc = 0;
    		double amount = 0;
    		double extra = 0;
    		// The row count comes from column 1, and every other column is indexed by the same i,
    		// so each must hold at least that many rows.
    		for(int i=0;i<adapter.cells[1].length;i++)
    		{
    			// Set row color
    			if(ArbConvert.StrToBool(adapter.cells[2][i], true))
    				adapter.textColors[i] = Color.BLACK;
    			else 
    				adapter.textColors[i] = 0xFF3939FF;
    			// Set/Reset Bill Number
    			if(!rtlLayout)
    			{    				
	    			// Column 3 becomes the bill type name followed by the bill number from column
	    			// 0; "Sales" and 15 give "Sales: 15".
	    			adapter.cells[3][i] = adapter.cells[3][i] + ": " +  adapter.cells[0][i]; 
	    			// Apply effect price bond
		    		disc = ArbConvert.StrToDouble(adapter.cells[23][i]);   
		    		amount = ArbConvert.StrToDouble(adapter.cells[24][i]);
		    		// Skipped when column 23 is zero, which also avoids dividing by it; price 10
		    		// with 200 and 180 gives 10 * (180*100/200) / 100 = 9.
		    		if(disc != 0 && effectPriceBond)
		    			adapter.cells[12][i] = Double.toString(ArbConvert.StrToDouble(adapter.cells[12][i]) * (amount * 100 / disc) / 100.0);		    		
		    		if(ArbConvert.StrToDouble(adapter.cells[12][i]) != 0)
		    		{		    			
		    			// A zero price keeps the column 17 value from the query; otherwise the
		    			// total is price times quantity (column 9), plus column 14 minus column
		    			// 13, e.g. 9 * 3 + 2 - 1 = 28.
		    			amount = ArbConvert.StrToDouble(adapter.cells[12][i]) * ArbConvert.StrToDouble(adapter.cells[9][i]);
		    			amount = amount + ArbConvert.StrToDouble(adapter.cells[14][i]) - ArbConvert.StrToDouble(adapter.cells[13][i]); 
			    		extra = ArbConvert.StrToDouble(adapter.cells[15][i]);
		    			// Column 15 is added only when both it and the amount are positive: 28
		    			// with 1.5 gives 29.5, while a negative amount is left unchanged.
		    			if(extra > 0 && amount > 0)
		    				amount += extra;
		    			adapter.cells[17][i] = BillingUtils.formatAmount(amount, false);
		    		}
    			}
    			// Set Columns Types
    			adapter.cells[9][i] = BillingUtils.formatPriceText(adapter.cells[9][i]);    
				adapter.cells[10][i] = BillingUtils.formatPriceText(adapter.cells[10][i]);    
				adapter.cells[11][i] = BillingUtils.formatPriceText(adapter.cells[11][i]);    				
				adapter.cells[12][i] = BillingUtils.formatAmountText(adapter.cells[12][i]);    
				adapter.cells[13][i] = BillingUtils.formatAmountText(adapter.cells[13][i]);    
				adapter.cells[14][i] = BillingUtils.formatAmountText(adapter.cells[14][i]);    
				adapter.cells[15][i] = BillingUtils.formatAmountText(adapter.cells[15][i]);    
				adapter.cells[16][i] = BillingUtils.formatAmountText(adapter.cells[16][i]);
				// Set Rows 
				adapter.rows[i].bondGuid = adapter.cells[21][i];
				adapter.rows[i].accountGuid = adapter.cells[22][i];
				// Total Calculation 
				totalQty += ArbConvert.StrToDouble(adapter.cells[9][i]);
				totalQtyIn += ArbConvert.StrToDouble(adapter.cells[10][i]);
				totalQtyOut += ArbConvert.StrToDouble(adapter.cells[11][i]);
				totalAmount += ArbConvert.StrToDouble(adapter.cells[17][i]);
				// A row's amount counts as in or out by whether its QtyIn or QtyOut is non-zero; a
				// row with both non-zero counts in both.
				if(ArbConvert.StrToDouble(adapter.cells[10][i]) != 0)
					totalAmountIn += ArbConvert.StrToDouble(adapter.cells[17][i]);
				if(ArbConvert.StrToDouble(adapter.cells[11][i]) != 0)
					totalAmountOut += ArbConvert.StrToDouble(adapter.cells[17][i]);
    		}
    		// Right-to-left shows only the gross quantity and amount sums, in slots 0 and 3.
    		if(rtlLayout)
    		{
    			setTotal(0, AppDatabase.getLang(R.string.qty) + ": " + BillingUtils.formatPriceDecimals(totalQty, false));
    			setTotal(3, AppDatabase.getLang(R.string.total) + ": " + BillingUtils.formatAmount(totalAmount, false));
    		}
    		else
    		{
    			// Left-to-right shows net figures: in 5 and out 2 give quantity 3, and amounts 50
    			// in and 30 out give 20. Net quantity is hidden when zero, net amount also when
    			// showPrices is off.
    			totalQty = totalQtyIn - totalQtyOut;
    			if(totalQty != 0)
    				setTotal(0, AppDatabase.getLang(R.string.qty) + ": " + BillingUtils.formatPriceDecimals(totalQty, false));
    			setTotal(1, AppDatabase.getLang(R.string.qty_in) + ": " + BillingUtils.formatPriceDecimals(totalQtyIn, true));
    			setTotal(2, AppDatabase.getLang(R.string.qty_out) + ": " + BillingUtils.formatPriceDecimals(totalQtyOut, true));
    			totalAmount = totalAmountIn - totalAmountOut;
    			if(totalAmount != 0 && showPrices)
    				setTotal(3, AppDatabase.getLang(R.string.total) + ": " + BillingUtils.formatAmount(totalAmount, false));
    		}
    	}
    	catch(Exception e)
    	{
    		ArbGlobal.addError("Acc362", e);
    	}
	}
	
}
