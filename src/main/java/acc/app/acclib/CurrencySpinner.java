/*
 * Fills a spinner with visible currencies ordered by Number. Each entry carries three parallel
 * values: GUID, name and a formatted rate. The spinner remembers the index of the row flagged
 * IsDef so restoreSelection can return to it. An optional blank first entry can be added, and
 * selection is disabled unless partial currency is enabled.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class CurrencySpinner extends DatabaseSpinner{

	/**
	 * Index of the IsDef currency in the list built by the last load. It starts at 0.
	 */
	public int selectedIndex = 0;
	/**
	 * Becomes true once a load adds the blank leading entry. No code here sets it back to false.
	 */
	public boolean hasEmptyItem = false;
	
	public CurrencySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Selects the blank entry when one exists; otherwise selects the default currency. Errors are
	 * logged and swallowed.
	 */
	public final void restoreSelection(){
        try{
			if(hasEmptyItem)
				this.setSelection(0);
			else
				this.setSelection(this.selectedIndex);
        }
        catch (Exception e){
            ArbGlobal.addError("Acc229", e);
        }
	}
	
	public final void loadCurrencies(ArbBaseActivity currentActivity, boolean forData, boolean def){
        try{
			String sql = " select GUID, "+AppDatabase.getNameField()+" as Name, CurrencyVal, IsDef from Currency  where IsView = 1 ";
			
			// forData drops the IsDef row. selectedIndex then keeps whatever value it had before
			// this load.
			if(forData){
				sql += " and IsDef = 0 ";
			}
			
			sql += " order by Number ";
			
			ArbDbCursor cursor = null;
			
			try{
				cursor = AppDatabase.getDb().rawQuery(sql);
				
				int size = cursor.getCountRow();
				// def reserves one extra slot for the blank entry, which holds the all-zero GUID,
				// an empty name and a rate of "0".
				if(def){
					size++;
				}
				
				String[] codeList = new String[size];
		        String[] itemList = new String[size];
		        String[] valList = new String[size];
		        
		        // i starts at -1, or at 0 when the blank slot is used, and is incremented before
		        // each write. With def and three cursor rows, size is 4 and the rows fill indexes
		        // 1 to 3.
		        int i = -1;
		        if(def){
		        	codeList[0] = "00000000-0000-0000-0000-000000000000";
					itemList[0] = "";
					valList[0] = "0";
					hasEmptyItem = true;
					i = 0;
		        }
    			
    			cursor.moveToFirst();
    			while(!cursor.isAfterLast()){
    				i++;
    				codeList[i] = cursor.getGuid("GUID");
    				itemList[i] = cursor.getStr("Name");
    				valList[i] = BillingUtils.formatAmount(cursor.getDouble("CurrencyVal"), false);
    				// If several rows are flagged IsDef, the last one wins.
    				if(cursor.getBool("IsDef"))
    					this.selectedIndex = i;
    				cursor.moveToNext();
    			}
    			
				setItemsWithCodes(currentActivity, codeList, itemList, valList);
				
			}
			finally{
				if(cursor != null)
					cursor.close();
			}
			
			// The spinner stays filled but is disabled unless AppOptions.isPartCurrency is set.
			if(!AppOptions.isPartCurrency)
				this.setEnabled(false);
        }
        catch (Exception e){
            ArbGlobal.addError("Acc229", e);
        }
	}

}
