/*
 * Turns raw activation-movement rows into display text. For each row, setAdapter resolves the
 * customer and user GUIDs to names, formats the amount columns, translates the operation and type
 * labels, and records the row's ID and customer GUID on the adapter. Name lookups keep a one-entry
 * cache per kind, so consecutive rows with the same GUID cost only one query.
 */
package acc.app.acclva;

import app.main.BillingUtils;
import app.main.QueryHelper;
import app.main.ReportPreviewAdapter;

import acc.app.accapp.ReportPreview;
import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ActivationRecordPreview extends ReportPreview {

	/**
	 * The zero GUID means no lookup has been made yet; it also never matches, because
	 * getCustomerName returns before comparing it.
	 */
	public String lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
	public String customerName = "";
	public String lastUserGuid = "00000000-0000-0000-0000-000000000000";
	public String userName = ""; 
	
    public final String getCustomerName(String guid) throws Exception {
		// The zero GUID means "no customer" and gives an empty name without any query.
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return "";
		// Cache hit: for example, three rows in a row for the same customer run the query once.
		if(lastCustomerGuid.equals(guid))
			return customerName;
		lastCustomerGuid = guid;
		customerName = AppDatabase.getDb().getValueStr(
				"Customers", "Name",
				QueryHelper.concat3("GUID = '", guid, "'"), getLang(R.string.unknown));
		return customerName;
	}
    /**
     * Works the same way as getCustomerName, but against Users with its own cache.
     */
    public final String getUserName(String guid) throws Exception {
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return "";
		if(lastUserGuid.equals(guid))
			return userName;
		lastUserGuid = guid;
		userName = AppDatabase.getDb().getValueStr(
				"Users", "Name",
				QueryHelper.concat3("GUID = '", guid, "'"), getLang(R.string.unknown));
		return userName;
	}

	@Override
	public final void setAdapter(ReportPreviewAdapter t) {
        try {
        	//update each row data 
            for(int i = 0; i< t.cells[0].length; i++){
            	t.cells[1][i] = getCustomerName(t.cells[14][i]);
            	t.cells[12][i] =  getUserName(t.cells[13][i]);
            	t.cells[4][i] =  BillingUtils.formatAmountText(t.cells[4][i]);
            	t.cells[5][i] =  BillingUtils.formatAmountText(t.cells[5][i]);
            	t.cells[6][i] =  BillingUtils.formatAmountText(t.cells[6][i]);
            	t.cells[7][i] =  BillingUtils.formatAmountText(t.cells[7][i]);
            	t.cells[8][i] =  BillingUtils.formatAmountText(t.cells[8][i]);

            	String operation = t.cells[9][i];
				// When the operation contains "Transfer", only that word is translated and the
				// rest is kept; any other operation is translated as a whole.
				operation = operation.contains("Transfer")?operation.replace("Transfer", getLang("Transfer")):getLang(operation);
            	t.cells[9][i] = operation; 
            	
            	String appId = t.cells[17][i];
            	String prevoius = t.cells[15][i];
            	String current = t.cells[16][i];
                t.cells[10][i] =  getLang(ActivationUtil.getTypeName(appId, prevoius))  ;
                t.cells[11][i] =  getLang(ActivationUtil.getTypeName(appId, current));
            	t.setRecordId(i, ArbConvert.StrToInt(t.cells[0][i]));
            	t.setCustomerGuid(i, t.cells[14][i]);
            }
    	} catch (Exception e) {
			// Any exception ends the loop, so later rows keep their raw values.
			ArbGlobal.addError("Acc025", e);
		}
	}
}
