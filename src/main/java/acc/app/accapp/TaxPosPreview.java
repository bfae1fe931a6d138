/*
 * Recomputes and formats the rows of a tax point-of-sale preview before it is shown. setAdapter
 * first calls loadTaxRates, which fills parallel name and value arrays from the sql2 query; each
 * table row is then matched to a rate by a key column, and the rate adjusts the row's before and
 * after amounts. The row values are summed into three report totals, and the rate and amount cells
 * are reformatted for display.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppUtil;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class TaxPosPreview extends ReportPreview {
    // Fields
    public String[] rateNames;
    public double[] rateValues;
    /**
     * Read from the isShowDaily extra; it picks which cell is the row key and whether rate names
     * are cut to a date.
     */
    public boolean showDaily		= true;
    
    @Override
    public final void setAdapter(ReportPreviewAdapter table) {
        try {
            showDaily = getExtrasBool("isShowDaily");

        	loadTaxRates();
        	
        	double afterTax = 0;
        	double totalTax = 0;
        	double beforeTax = 0;
        	double rate;
        	// Row count is taken from column 0; every row is processed in place.
        	for (int i = 0; i < table.cells[0].length; i++) {
        		// rows are matched to the loaded rates by day or by their key column
        		String key;
        		if (showDaily)
        			key = table.cells[2][i];
        		else
        			key = table.cells[28][i];
        		
        		rate = 0.0;
        		
        		// Names are compared case-insensitively and the first match wins; a row with no
        		// match gets rate 0.
        		for (int j = 0; j < rateNames.length; j++) {
        			if (rateNames[j].toLowerCase().equals(key.toLowerCase())) {
        				rate = rateValues[j];
        				break;
        			}
        		}
        		
        		// The signed rate is written to cell 10 before being made positive for the
        		// arithmetic below.
        		table.cells[10][i] = Double.toString(rate);
        		
        		if (rate < 0)
        			rate *= -1;
        		
        		double before = 0, after = 0, tax = 0;
        		// The sign of cell 11 decides the direction: with rate 15, a cell 11 of -100 gives
        		// before -85 and after cell 14 minus 15, while 100 gives before 85 and after cell
        		// 14 plus 15.
        		if (ArbConvert.StrToDouble(table.cells[11][i]) < 0) {
        			before = ArbConvert.StrToDouble(table.cells[11][i]) + rate;
        			after = ArbConvert.StrToDouble(table.cells[14][i]) - rate;
        		} else {
        			before = ArbConvert.StrToDouble(table.cells[11][i]) - rate;
        			after = ArbConvert.StrToDouble(table.cells[14][i]) + rate;
        		}
        		
        		tax = before + after;
        		
        		beforeTax += before;
        		totalTax += after;
        		afterTax += tax;
        		
        		table.cells[3][i] = BillingUtils.extractTime(table.cells[3][i]);
        		table.cells[6][i] = BillingUtils.formatAmount(before, false);
        		table.cells[7][i] = BillingUtils.formatAmount(after, false);
        		table.cells[8][i] = BillingUtils.formatAmount(tax, false);
        		
        		table.cells[11][i] = BillingUtils.formatAmountText(table.cells[11][i]);
    			table.cells[12][i] = BillingUtils.formatAmountText(table.cells[12][i]);
    			table.cells[13][i] = BillingUtils.formatAmountText(table.cells[13][i]);
    			table.cells[14][i] = BillingUtils.formatAmountText(table.cells[14][i]);
    			table.cells[15][i] = BillingUtils.formatAmountText(table.cells[15][i]);
    			table.cells[16][i] = BillingUtils.formatAmountText(table.cells[16][i]);
    			table.cells[17][i] = BillingUtils.formatAmountText(table.cells[17][i]);
    			table.cells[18][i] = BillingUtils.formatAmountText(table.cells[18][i]);
    			table.cells[10][i] = BillingUtils.formatAmountText(table.cells[10][i]);
        		
    			// When cell 24 parses to 0, it takes the value of cell 25.
    			if (ArbConvert.StrToInt(table.cells[24][i]) == 0)
    				table.cells[24][i] = table.cells[25][i];
        		
        		table.setBondGuid(i, table.cells[28][i]);
        		ArbConvert.StrToInt(table.cells[29][i]);
        		
        		// Cell 30 parsed as true colors the row red; otherwise black.
        		if (ArbConvert.StrToBool(table.cells[30][i])) {
        			table.textColors[i] = Color.RED;
        		} else {
        			table.textColors[i] = Color.BLACK;
        		}
        	}
        	
            setTotal(0, AppUtil.getLangText(R.string.total_before_tax) + ": " + BillingUtils.formatAmount(beforeTax, true));
            setTotal(1, AppUtil.getLangText(R.string.total_tax) + ": " + BillingUtils.formatAmount(totalTax, true));
            setTotal(2, AppUtil.getLangText(R.string.total_after_tax) + ": " + BillingUtils.formatAmount(afterTax, true));
        } catch (Exception e) {
            ArbGlobal.addError("Acc020", e);
        }
    }

	/**
	 * Runs sql2, takes the first result column as the rate name and the second as its value, and
	 * sizes both arrays to the row count; when showDaily is set, names are cut by truncateDate so
	 * they can match the date key in cell 2.
	 */
	public final void loadTaxRates() {
		ArbDbCursor cursor = null;
	    try {
	    	try {
	    		cursor = AppUtil.getDatabase().rawQuery(sql2);
	    		int count = cursor.getColumnCount();
	    		String[] names = new String[count];
	    		for (int i = 0; i < count; i++)
	    			names[i] = cursor.getColumnName(i);
	    		
	    		rateNames = new String[cursor.getCountRow()];
	    		rateValues = new double[cursor.getCountRow()];
	    		
	    		cursor.moveToFirst();
	    		
	    		int j = -1;
	    		while (!cursor.isAfterLast()) {
	    			j++;
	    			rateNames[j] = cursor.getStr(names[0]);
	    			if (showDaily) {
	    				rateNames[j] = BillingUtils.truncateDate(rateNames[j]);
	    			}
	    			rateValues[j] = cursor.getDouble(names[1]);
	    			cursor.moveToNext();
	    		}
	    	} finally {
	    		if (cursor != null) {
	    			cursor.close();
	    		}
	    	}
		} catch (Exception e) {
			ArbGlobal.addError("Acc016", e);
			ArbGlobal.addMes(sql2);
		}
	}

}
