/*
 * Builds the article movement report held in a ReportPreviewAdapter. setAdapter chooses one of two
 * paths. In RTL layout, formatPreviewRows only formats the existing rows and attaches GUIDs to
 * them. Otherwise buildPreviewRows regroups the rows by the pair of columns 17 and 19, gives each
 * group a header row and, optionally, a previous-balance row, and computes two running values: a
 * balance of column 8 minus column 10 (column 12) and a weighted average price (column 13). The
 * previousBalance table and fields are filled and read within that same pass.
 */
package acc.app.accapp;

import android.graphics.Color;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.GuidRecord;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.lang.reflect.Array;

public class ArticleMovementPreview extends ReportPreview{
	/**
	 * Result of sql2, stored column-major as [column][row]; column 0 is matched against the item
	 * code, column 4 against the account code, and columns 1, 2 and 3 give the opening value and
	 * ratio.
	 */
	public String[][] previousBalance;

	public boolean effectPrice = false;
	public boolean showPreviousBalance = true;
	/**
	 * Last match of the previous-balance search; it carries over between groups but is read only
	 * when the current group's search matched.
	 */
	public double previousBalanceValue = 0;
	public double previousBalanceRatio = 0;
	
	@Override
	public final void setAdapter(ReportPreviewAdapter table) {
		// Errors from either path, including output rows beyond the buffer size, are logged under
		// "Acc364" instead of being thrown.
		try{
			if(rtlLayout)
				formatPreviewRows(table);
			else
				buildPreviewRows(table);
		}
		catch(Exception e){
			ArbGlobal.addError("Acc364", e);
		}
	}
	
	public final void formatPreviewRows(ReportPreviewAdapter table) {
	    table.setRowColors(24, 25);
	    
        // Rows are the second array index; table.rows must already hold one record per row before
        // this runs.
        for (int i = 0; i < table.cells[0].length; i ++){
            
            table.cells[8][i] = BillingUtils.formatPriceText(table.cells[8][i]);
            table.cells[9][i] = BillingUtils.formatAmountText(table.cells[9][i]);
            table.cells[10][i] = BillingUtils.formatPriceText(table.cells[10][i]);
            table.cells[11][i] = BillingUtils.formatAmountText(table.cells[11][i]);
            table.cells[12][i] = BillingUtils.formatPriceText(table.cells[12][i]);
            table.cells[13][i] = BillingUtils.formatAmountText(table.cells[13][i]);
            
	       // A non-empty column 6 gets column 3 appended, and the row takes its bond GUID from
	       // column 18.
	       if (!table.cells[6][i].equals("")) {
	           table.cells[6][i] = table.cells[6][i] + ": " + table.cells[3][i]; 
	           table.rows[i].bondGuid = table.cells[18][i];
	       }
	       
	       table.rows[i].accountGuid = table.cells[17][i];
	    }
	}

	public final void buildPreviewRows(ReportPreviewAdapter table) {
		effectPrice = getExtrasBool("isEffectPrice");
		showPreviousBalance = getExtrasBool("isPreviousBalance");
		
		if(showPreviousBalance){
			ArbDbCursor cr = null;
			try {
				try {
					cr = AppUtil.getDatabase().rawQuery(sql2);
					cr.moveToFirst();
					String[] colmun = new String[cr.getColumnCount()];
					for (int i = 0; i < cr.getColumnCount(); i++)
						colmun[i] = cr.getColumnName(i);
					// Sized from the cursor's row count; k advances once per fetched row.
					previousBalance = new String[cr.getColumnCount()][ cr.getCountRow()];
					int k = -1;

					while (!cr.isAfterLast()) {
						k = k + 1;
						for (int l = 0; l < colmun.length; l++)
							previousBalance[l][k] = cr.getStr(colmun[l]);
						cr.moveToNext();
					}
				} finally {
					if (cr != null)
						cr.close();
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc023", e);
			}
		}
		
		// Output buffers hold at most 100,000 rows, counting header and previous-balance rows;
		// more raises an index error that setAdapter logs.
		String[][] newCell = new String[table.cells.length][100_000];
		int[] textColorArr = new int[100_000];
		int[] backColorArr = new int[100_000];
		String[] accountGuidArr = new String[100_000];
		String[] bondGuidArr = new String[100_000];
		for (int i = 0; i < 100_000; i++) {
			textColorArr[i] = Color.WHITE;
			backColorArr[i] = 0xFFFFFFFE;
			accountGuidArr[i] = "00000000-0000-0000-0000-000000000000";
			bondGuidArr[i] = "00000000-0000-0000-0000-000000000000";
		}

		boolean b = false;

		// Every cell starts as "" so later equals checks never meet null and columns not copied,
		// such as on header rows, show blank.
		for (int j = 0; j < newCell[1].length; j++)
			for (int i = 0; i < newCell.length; i++)
				newCell[i][j] = "";

		String code = "";
		String accNum = "";
		int k = -1;

		double balance = 0;
		double lastBalance = 0;
		double thisInPrice;
		double inPrice;
		double thisOutPrice;
		double mergeValue;
		double outPrice ;
		double thisInMerg;
		boolean isInMovDoc ;
		double price;

		for (int j = 0; j < table.cells[1].length; j++) {

			thisInMerg = ArbConvert.StrToDouble(table.cells[22][j]);
			thisInPrice = ArbConvert.StrToDouble(table.cells[9][j]);
			thisOutPrice = ArbConvert.StrToDouble(table.cells[11][j]);
			inPrice = ArbConvert.StrToDouble(table.cells[8][j]);
			outPrice = ArbConvert.StrToDouble(table.cells[10][j]);
			isInMovDoc = ArbConvert.StrToBool(table.cells[23][j]);
			
			// Example: column 9 of 4, column 22 of 6 and column 8 of 3 give 4 + 6 / 3 = 6.
			if (thisInPrice > 0 && thisInMerg > 0 && inPrice != 0)
				table.cells[9][j] = Double.toString(thisInPrice + (thisInMerg/inPrice));
			
			if (thisOutPrice > 0 && thisInMerg > 0 && outPrice != 0)
				table.cells[11][j] = Double.toString(thisOutPrice + (thisInMerg/outPrice));

			mergeValue = ArbConvert.StrToDouble(table.cells[20][j]);

			// Example: column 20 of 200 and column 21 of 50 give a factor of 25, so a column 9
			// value of 8 becomes 8 * 25 / 100 = 2.
			if (mergeValue != 0 && effectPrice) {
				mergeValue = (ArbConvert.StrToDouble(table.cells[21][j]) * 100) / mergeValue;
				price = ArbConvert.StrToDouble(table.cells[9][j]);

				if (price != 0)
					table.cells[9][j] = Double.toString((price * mergeValue) / 100);

				price = ArbConvert.StrToDouble(table.cells[11][j]);

				if (price != 0)
					table.cells[11][j] =  Double.toString((price * mergeValue) / 100);
			}

			// A change in either column 17 or column 19 opens a new group and resets both running
			// values, so rows with the same pair are merged only when they are adjacent.
			if (!code.equals(table.cells[17][j]) || !accNum.equals(table.cells[19][j])) {
				code = table.cells[17][j];
				accNum = table.cells[19][j];
				lastBalance = 0;
				b = false;
				k++;
				balance = 0;
				// Header rows copy only column 1; the second pair of colour assignments replaces
				// the first.
				newCell[1][k] = table.cells[1][j];
				textColorArr[k] = Color.RED;
				backColorArr[k] = 0xFFF0FFFF;
				textColorArr[k] = 0xFF2B36E3;
				backColorArr[k] = 0xFFC5F4C5;
				
				accountGuidArr[k] = table.cells[17][j];
				
				String itemCode = table.cells[17][j];
				String accountCode = table.cells[19][j];

				if(showPreviousBalance && previousBalance != null){
					// the search stops at the first match or the first error
					try {
						for (int p = 0; p < previousBalance[0].length; p ++){
							if (previousBalance[0][p].equals(itemCode) && previousBalance[4][p].equals(accountCode)){
								
								previousBalanceValue = ArbConvert.StrToDouble(previousBalance[1][p]) - ArbConvert.StrToDouble(previousBalance[3][p]);

								if (ArbConvert.StrToDouble(previousBalance[1][p]) == 0)
									previousBalanceRatio = 0;
								else
									previousBalanceRatio = ArbConvert.StrToDouble(previousBalance[2][p]) / ArbConvert.StrToDouble(previousBalance[1][p]);

								b = true;
								break;
							}
						}
					} catch (Exception e) {
						ArbGlobal.addError("Acc519", e);
					}
				}
				
				// The previous-balance row seeds balance and lastBalance, so the group's first
				// movement is averaged against the opening figures.
				if (b) {
					k ++;
					newCell[1][k] = AppUtil.getString(R.string.previous_balance);
					newCell[12][k] = Double.toString(previousBalanceValue);
					newCell[13][k] = Double.toString(previousBalanceRatio);
					textColorArr[k] = 0xFF009640;
					balance = previousBalanceValue;
					lastBalance = previousBalanceRatio;
				}
			}

			// Each source row becomes one detail row with every column except 1 copied.
			k++;

			for (int i = 0; i < newCell.length; i++) {
				if (1 != i)
					newCell[i][k] = table.cells[i][j];
			}

			// A missing column 5 counts as true; when the running balance is negative, the row
			// keeps its own column 9 value as the price.
			if(ArbConvert.StrToBool(table.cells[5][j], true)){
				textColorArr[k] = Color.BLACK;
				// weighted average of the running price and this movement's price
				if(inPrice != 0 && isInMovDoc && (balance + inPrice) != 0 && balance >= 0){
					// Example: a balance of 10 at price 5 and a movement with column 8 of 10 at
					// price 8 give (80 + 50) / 20 = 6.5.
					thisInPrice = ((thisInPrice*inPrice) + (lastBalance*balance))/
							(balance + inPrice);
				}
				else if(!(balance < 0))
					thisInPrice = lastBalance;
			}
			else{
				// Rows whose column 5 is false show in blue and carry the running price forward
				// unchanged.
				textColorArr[k] = 0xFF3939FF;
				thisInPrice = lastBalance;
			}
			newCell[13][k] = Double.toString(thisInPrice);

			// The balance is updated after the price, so the average uses the balance from before
			// this row.
			balance += inPrice;
			balance -= outPrice;

			newCell[12][k] = Double.toString(balance);

			if (newCell[12][k].equals(""))
				newCell[12][k] = "0";

			lastBalance = thisInPrice;
		}

		// Trims the buffers to k + 1 rows; with no input rows k stays -1 and the table becomes
		// empty.
		table.cells = new String[newCell.length][k + 1];
		
		for (int j = 0; j < table.cells[1].length; j++) {
			for (int i = 0; i < table.cells.length; i++)
				table.cells[i][j] = newCell[i][j];
		}

		for (int j = 0; j < table.cells[1].length; j++) {

			// Header and previous-balance rows never match here because their column 6 is "".
			if (!table.cells[6][j].equals("")) {
				table.cells[6][j] = table.cells[6][j] + ": " + table.cells[3][j];
				bondGuidArr[j] = table.cells[18][j];
			}

			// Zero values in columns 8 to 11 are shown as blank cells.
			for (int i = 8; i <= 11; i++) {
				if (table.cells[i][j].equals("0"))
					table.cells[i][j] = "";
			}
			
			table.cells[8][j] = BillingUtils.formatPriceText(table.cells[8][j]);
			table.cells[9][j] = BillingUtils.formatAmountText(table.cells[9][j]);
			table.cells[10][j] = BillingUtils.formatPriceText(table.cells[10][j]);
			table.cells[11][j] = BillingUtils.formatAmountText(table.cells[11][j]);
			table.cells[12][j] = BillingUtils.formatPriceText(table.cells[12][j]);
			table.cells[13][j] = BillingUtils.formatAmountText(table.cells[13][j]);
			
			// A negative running balance turns the row red, overriding the colour set earlier.
			if (ArbConvert.StrToDouble(table.cells[12][j])  < 0)
				textColorArr[j] = Color.RED;
		}

			
		table.rowCount = table.cells[1].length;
		table.textColors = new int[table.rowCount];
		table.backgroundColors = new int[table.rowCount];
		table.rows = new GuidRecord[table.rowCount];
	
		// Every output row gets a new GuidRecord carrying its account and bond GUIDs.
		for (int j = 0; j < table.rowCount; j++) {
			table.textColors[j] = textColorArr[j];
			table.backgroundColors[j] = backColorArr[j];
			table.rows[j] = new GuidRecord();
			table.rows[j].accountGuid = accountGuidArr[j];
			table.rows[j].bondGuid = bondGuidArr[j];
		}
	}
}
