/*
 * Reshapes grouped activation rows into a per-customer summary. The first pass copies rows into a
 * fixed-size buffer: it adds a coloured header row whenever the customer GUID changes, and it
 * merges rows that repeat an ID by adding their prices together. The buffer is then cut down to
 * the filled rows, with matching colours and fresh records. A last pass formats detail rows,
 * writes each group's price sum into its header, and sets the grand total.
 */
package acc.app.acclva;

import app.main.BillingUtils;
import app.main.QueryHelper;
import app.main.ReportPreviewAdapter;

import acc.app.accapp.ReportPreview;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.GuidRecord;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BalanceActivePreview extends ReportPreview {

	/**
	 * Holds a one-entry cache of the last customer GUID and name, so a run of rows for the same
	 * customer triggers one lookup.
	 */
	public String lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
	public String customerName = "";
	
    public final String getCustomerName(String guid) throws Exception {
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return "";
		if(lastCustomerGuid.equals(guid))
			return customerName;
		lastCustomerGuid = guid;
		customerName = AppDatabase.getDb().getValueStr(
				"Customers", "Name",
				QueryHelper.concat3("GUID = '", guid, "'"), getLang(R.string.unknown));
		return customerName;
	}

	@Override
	public final void setAdapter(ReportPreviewAdapter t) {
        try {
        	int len = t.cells.length;
        	//create new table of cells and colors
        	int max = 100000;
        	String[][] array = new String[len][max];
        	int[] color = new int[max], bkColor = new int[max];
        	for(int i =0; i<max; i++){
        		color[i] = Color.WHITE;
        		bkColor[i] = 0xFFFFFFFE;
        	}
        	// Every cell starts as an empty string so that the equals checks below never meet
        	// null.
        	for(int i=0; i<array[1].length; i++){
        		for(int j=0; j< array.length; j++){
        			array[j][i] = "";
        		}
        	}
        	
        	// n is the index of the last filled row; a header row starts each customer group
        	int n = -1;
        	String guid = "";
        	String code = "";
        	for(int i = 0; i< t.cells[1].length; i++){
        		// Rows arrive ordered by customer GUID, so a change of GUID starts a new group
        		// with its own header row.
        		if(!guid.equals(t.cells[5][i])){
        			guid = t.cells[5][i];
        			n++;

           			array[0][n] = getCustomerName(guid);
           			array[5][n] = t.cells[5][i];
           			// A header row's ID cell is empty, so it can never match a detail row's code
           			// in the merge search below.
           			array[1][n] = "";
           			color[n] = 0xFF0000FF;
           			bkColor[n] = 0xFFF0FFFF;
           		}

        		int save = 1;
           		
           		if(!t.cells[1][i].equals("")){
           			code = t.cells[1][i];
           			// The search covers every filled row so far, not just the current customer's
           			// rows.
           			for(int j = 0; j<=n; j++){
           				if(array[1][j].equals(code)){
           					save = 0;
           					// Example: ID 3 first appears with price 10, then again with price 5
           					// because its CurrentActive differs; the second row is not added, and
           					// the first row's price becomes 15.
           					double active = ArbConvert.StrToDouble(t.cells[2][i]);
           					active += ArbConvert.StrToDouble(array[2][j]);
           					array[2][j] = Double.toString(active);
           				}
           			}
           		}
           		if(save == 1){
           			n++;
					for(int j=0; j<array.length; j++){
						// Column 0 of a detail row stays empty; the last pass uses that to tell
						// detail rows from headers.
						if (j == 0)
							continue;
						array[j][n] = t.cells[j][i];
					}
           		}
           	}
        	
        	//copy values to t.cells
        	t.cells = new String[array.length][n+1];
            for(int i = 0; i< t.cells[1].length; i++){
            	for(int j=0; j<t.cells.length; j++){
            		t.cells[j][i] = array[j][i];
				}
		    }
        	t.rowCount = t.cells[1].length;
        	t.textColors = new int[t.rowCount];
        	t.backgroundColors = new int[t.rowCount];
        	// Row count has changed, so a fresh GuidRecord is created for every row.
        	t.rows = new GuidRecord[t.rowCount];
        	for(int i=0; i<t.rowCount; i++){
        		t.textColors[i] = color[i]; 
        		t.backgroundColors[i] = bkColor[i];
        		t.rows[i] = new GuidRecord();
        	}
        	
        	//update t.cells
        	int prevId = -1; double total = 0, sum = 0;
            for(int i = 0; i< t.cells[0].length; i++){
            	
            	// An empty name marks a detail row; its price goes into both the grand total and
            	// the running sum for its group.
            	if(t.cells[0][i].equals("")){
    				String appId = t.cells[6][i];
    				String currentType = t.cells[7][i];
            		total += ArbConvert.StrToDouble(t.cells[2][i]);
            		sum += ArbConvert.StrToDouble(t.cells[2][i]);
            		t.cells[2][i] = BillingUtils.formatAmount(ArbConvert.StrToDouble(t.cells[2][i]), false);
            		// Only this app ID is labelled Windows; every other app ID is shown as
            		// Android.
            		if (appId.equals("com.taldavik.windows")) 
            			t.cells[3][i] = getLang(R.string.windows);
            		else 
            			t.cells[3][i] = getLang(R.string.android);
                    t.cells[4][i] = getLang(ActivationUtil.getTypeName(appId, currentType));
                    t.setRecordId(i, ArbConvert.StrToInt(t.cells[1][i]));
            	    	
            	}else {
            		// On reaching a header, the finished sum goes into the previous header's price
            		// cell, and a new sum starts.
            		if(prevId!=-1)
						t.cells[2][prevId] = BillingUtils.formatAmount(sum, false);
       				prevId = i;
       				sum = 0;
            	}
            	t.setCustomerGuid(i, t.cells[5][i]);
            }
            // The last group has no header after it, so its sum is written here.
            if(prevId!=-1)
				t.cells[2][prevId] = BillingUtils.formatAmount(sum, false);

            // The total line is shown only when the grand total is nonzero.
            if(total!=0)
            	setTotal(1, AppDatabase.getString(R.string.total) + ": " + BillingUtils.formatAmount(total, false));
    	} catch (Exception e) {
			ArbGlobal.addError("Acc025", e);
		}
	}
}
