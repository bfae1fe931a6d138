/*
 * Edits rows of the Stores table and adds one extra column, ParentGUID, which is picked through a
 * StoresEdit filled with stores. setupLayout inflates the layout and runs startSetting.
 * startSetting registers the linked tables, looks up the picker and fills it before handing over
 * to the base card. prepareCard, bindOrderParam and loadExtraValues then each handle ParentGUID in
 * the same single slot.
 */
package acc.app.accapp;

import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.GeneralCardActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardStores extends GeneralCardActivity{

	public StoresEdit storesEdit;
	@Override
	public final void clearFields(boolean afterSave) {
		super.clearFields(true);
		try {
			 storesEdit.clearValue();
		} catch (Exception e) {
			ArbGlobal.addError("Acc183", e);
		}
	}
	@Override
	public final int bindOrderParam( ArbDbStatement prepStmt , int bindParamIndex ) throws SQLException {
		    // The index is advanced before binding and that same index is returned, so the caller
		    // gets the last slot this method used. For example, entering with 4 binds ParentGUID
		    // at 5 and returns 5.
		    bindParamIndex += 1; prepStmt.bindGuid (bindParamIndex,  storesEdit.getGUID()); //ParentGUID
		return bindParamIndex;
	}
	@Override
	public final void loadExtraValues(ArbDbCursor cursor) throws Exception{
		
		storesEdit.setGUID (cursor.getGuid ("ParentGUID") );
	}
	@Override
	public final void setupLayout() {
	setContentView(R.layout.card_stores);
	startSetting();
	}
	@Override
	public final void prepareCard() {
		addExtraField("ParentGUID");
		}
	@Override
	public final boolean validateInput() {
		try{
			// a store cannot be its own parent
			if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")){
				// A match shows a message and returns false before super.validateInput runs. Any
				// exception is also logged and turns into false.
				if (storesEdit.getGUID().equals(currentGuid)){
					AppDatabase.showMessage(R.string.meg_please_check_main_record);
					return false;
				}
			}
			return super.validateInput();
		}catch(Exception ex){
			ArbGlobal.addError("Acc853", ex);
			return false;
		}
	}
	@Override
	public final void startSetting() {
		titleText2 = AppDatabase.getLangText(R.string.card_stores);
		tableName   = "Stores";
		addLinkedTable ("Bills");
		addLinkedTable ("BillItems");
		addLinkedTableField ("BillsPatterns" ,"DefStoreGUID");
		setupPermissions("card_stores",false,false);
		hasOrder = true;
		
		storesEdit = 	 (StoresEdit) 	 findViewById(R.id.editStores);	
		storesEdit.loadStores (this);		
		hasExtraFields=true;
		super.startSetting();
	}

}
