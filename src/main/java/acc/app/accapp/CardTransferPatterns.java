/*
 * Edits rows of TransferPatterns, each pairing a source and a target bill pattern with default
 * accounts and a store for each side, plus a default price choice and six option flags.
 * startSetting looks up every picker and fills them with leaf accounts, stores or bill patterns.
 * It then calls the base setup and centres two labels afterwards. The 23 extra columns are named
 * in prepareCard, bound in bindOrderParam and read in loadExtraValues, in one shared order: the
 * From group, the To group, DefPrice, then the flags. validateInput requires both patterns and,
 * when auto entry is on, also the From bill and cash accounts.
 */
package acc.app.accapp;

import app.main.QueryHelper;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BillsPatternsEdit;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.GeneralCardActivity;

import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardTransferPatterns extends GeneralCardActivity{

	/**
	 * Source bill pattern. validateInput requires it and clearFields resets it, as it does for
	 * patternsToEdit.
	 */
	public BillsPatternsEdit 		patternsFromEdit;
	public AccountsEdit defBillAccFromEdit;
	public AccountsEdit defBillAccToEdit;
	public AccountsEdit defCashAccFromEdit;
	public AccountsEdit defCashAccToEdit;
	public AccountsEdit defBankAccFromEdit;
	public AccountsEdit defBankAccToEdit;
	public AccountsEdit defDiscAccFromEdit;
	public AccountsEdit defDiscAccToEdit;
	public AccountsEdit defExtraAccFromEdit;
	public AccountsEdit defExtraAccToEdit;
	public AccountsEdit defTaxAccFromEdit;
	public AccountsEdit defTaxAccToEdit;
	public BillsPatternsEdit 		patternsToEdit;
	public StoresEdit defStoreFromEdit;
	public StoresEdit defStoreToEdit;

	/**
	 * Its selected position is saved as the DefPrice integer and restored through setSelection.
	 */
	public PriceSpinner defPriceSpinner;
	/**
	 * When checked, validateInput also requires the From bill and cash accounts.
	 */
	public CheckBox autoEntryCheckBox;
	public CheckBox unityCheckBox;
	public CheckBox priceCheckBox;
	public CheckBox vatCheckBox;
	public CheckBox customerCheckBox;
	public CheckBox notesCheckBox;
	/**
	 * Only the two pattern pickers and the customer flag are reset here. The account, store and
	 * price widgets and the other five flags keep what they held, and the base reset always
	 * receives true.
	 */
	@Override
	public final void clearFields(boolean afterSave) {
		super.clearFields(true);
		try {
			 patternsFromEdit.clearValue();
			 patternsToEdit.clearValue();
			 customerCheckBox.setChecked(false);
		} catch (Exception e) {
			ArbGlobal.addError("Acc172", e);
		}
	}
    @Override
    public final int bindOrderParam( ArbDbStatement prepStmt , int bindParamIndex ) throws SQLException {
            // Each QueryHelper call receives the slot to bind, and its result is passed straight
            // to the next call, so the chain treats that result as the next free slot. The stores
            // and the last flag are bound at that slot without incrementing. If each helper binds
            // one value and returns the next slot, entering with n puts DefBillAccFromGUID at n+1,
            // DefStoreFromGUID at n+7, PatternsFromGUID at n+8, DefStoreToGUID at n+15 and
            // DefPrice at n+17. IsNotes lands at n+23, which is returned as the last slot used and
            // matches the 23 names in prepareCard.
            bindParamIndex = QueryHelper.bindEditGuid (defBillAccFromEdit, prepStmt, bindParamIndex+1, bindParamIndex+1, 1); //DefBillAccFromGUID
    		bindParamIndex = QueryHelper.bindEditGuid (defCashAccFromEdit, prepStmt, bindParamIndex, bindParamIndex, 1); //DefCashAccFromGUID
    		bindParamIndex = QueryHelper.bindEditGuid (defBankAccFromEdit, prepStmt, bindParamIndex, bindParamIndex, 1); //DefBankAccFromGUID
    		bindParamIndex = QueryHelper.bindEditGuid (defDiscAccFromEdit, prepStmt, bindParamIndex, bindParamIndex, 1); //DefDiscAccFromGUID
    		bindParamIndex = QueryHelper.bindEditGuid (defExtraAccFromEdit, prepStmt, bindParamIndex, bindParamIndex, 1); //DefExtraAccFromGUID
    		bindParamIndex = QueryHelper.bindEditGuid (defTaxAccFromEdit, prepStmt, bindParamIndex, bindParamIndex, 1); //DefTaxAccFromGUID
    		prepStmt.bindGuid (bindParamIndex,  defStoreFromEdit.getGUID ()); //DefStoreFromGUID
    		bindParamIndex += 1; prepStmt.bindGuid (bindParamIndex,  patternsFromEdit.getGUID ()); //PatternsFromGUID
    		
    		// This +1, and the one before the first flag, step past the slot just bound with a
    		// plain bindGuid or bindInt, so the helper chain restarts on a fresh slot.
    		bindParamIndex = QueryHelper.bindEditGuid (defBillAccToEdit, prepStmt, bindParamIndex+1, bindParamIndex+1, 1); //DefBillAccToGUID
    		bindParamIndex = QueryHelper.bindEditGuid (defCashAccToEdit, prepStmt, bindParamIndex, bindParamIndex, 1); //DefCashAccToGUID
    		bindParamIndex = QueryHelper.bindEditGuid (defBankAccToEdit, prepStmt, bindParamIndex, bindParamIndex, 1); //DefBankAccToGUID
    		bindParamIndex = QueryHelper.bindEditGuid (defDiscAccToEdit, prepStmt, bindParamIndex, bindParamIndex, 1); //DefDiscAccToGUID
    		bindParamIndex = QueryHelper.bindEditGuid (defExtraAccToEdit, prepStmt, bindParamIndex, bindParamIndex, 1); //DefExtraAccToGUID
    		bindParamIndex = QueryHelper.bindEditGuid (defTaxAccToEdit, prepStmt, bindParamIndex, bindParamIndex, 1); //DefTaxAccToGUID
    		prepStmt.bindGuid (bindParamIndex,  defStoreToEdit.getGUID  ()); //DefStoreToGUID
    		bindParamIndex += 1; prepStmt.bindGuid (bindParamIndex,  patternsToEdit.getGUID  ()); //PatternsToGUID
    		// The spinner position is stored as it is, and loadExtraValues passes the same integer
    		// back to setSelection.
    		bindParamIndex += 1; prepStmt.bindInt  (bindParamIndex,  defPriceSpinner.getIndex  ()); //DefPrice

    		bindParamIndex = QueryHelper.bindCheck (autoEntryCheckBox , prepStmt ,bindParamIndex+1 ,bindParamIndex+1 , 1); //IsAutoEntry
    		bindParamIndex = QueryHelper.bindCheck (unityCheckBox , prepStmt ,bindParamIndex ,bindParamIndex , 1); //IsUnity
    		bindParamIndex = QueryHelper.bindCheck (priceCheckBox , prepStmt ,bindParamIndex ,bindParamIndex , 1); //IsPrice
    		bindParamIndex = QueryHelper.bindCheck (vatCheckBox , prepStmt ,bindParamIndex ,bindParamIndex , 1); //IsVAT
    		bindParamIndex = QueryHelper.bindCheck (customerCheckBox , prepStmt ,bindParamIndex ,bindParamIndex , 1); //IsCustomer
    		// The last flag uses a plain bindBool at the slot the chain returned, so that slot is
    		// both bound and returned.
    		prepStmt.bindBool (bindParamIndex,  notesCheckBox.isChecked ()); //IsNotes

    	return bindParamIndex;
    }
    
    @Override
    public final void loadExtraValues(ArbDbCursor cursor) throws Exception{
    	// Fills the widgets by column name in the same grouping as bindOrderParam, restoring every
    	// GUID picker, the price position and all six flags.
    	defBillAccFromEdit.setGUID (cursor.getGuid   ("DefBillAccFromGUID"));
		defCashAccFromEdit.setGUID (cursor.getGuid ("DefCashAccFromGUID") );
		defBankAccFromEdit.setGUID (cursor.getGuid ("DefBankAccFromGUID") );
		defDiscAccFromEdit.setGUID (cursor.getGuid ("DefDiscAccFromGUID")  );
		defExtraAccFromEdit.setGUID (cursor.getGuid ("DefExtraAccFromGUID") );
		defTaxAccFromEdit.setGUID (cursor.getGuid ("DefTaxAccFromGUID") );
	    defStoreFromEdit.setGUID (cursor.getGuid ("DefStoreFromGUID") );
	    patternsFromEdit.setGUID (cursor.getGuid ("PatternsFromGUID"));
		
    	defBillAccToEdit.setGUID (cursor.getGuid   ("DefBillAccToGUID"));
		defCashAccToEdit.setGUID (cursor.getGuid ("DefCashAccToGUID") );
		defBankAccToEdit.setGUID (cursor.getGuid ("DefBankAccToGUID") );
		defDiscAccToEdit.setGUID (cursor.getGuid ("DefDiscAccToGUID")  );
		defExtraAccToEdit.setGUID (cursor.getGuid ("DefExtraAccToGUID") );
		defTaxAccToEdit.setGUID (cursor.getGuid ("DefTaxAccToGUID") );
	    defStoreToEdit.setGUID (cursor.getGuid ("DefStoreToGUID") );
	    patternsToEdit.setGUID (cursor.getGuid ("PatternsToGUID"));
		

	    this.defPriceSpinner.setSelection(cursor.getInt ("DefPrice"));
		
	    this.autoEntryCheckBox.setChecked(cursor.getBool("IsAutoEntry"));
	    this.unityCheckBox.setChecked(cursor.getBool("IsUnity"));
	    this.priceCheckBox.setChecked(cursor.getBool("IsPrice"));
	    this.vatCheckBox.setChecked(cursor.getBool("IsVAT"));
	    this.customerCheckBox.setChecked(cursor.getBool("IsCustomer"));
	    this.notesCheckBox.setChecked(cursor.getBool("IsNotes"));
    }	
	@Override
	public final void setupLayout() {
	setContentView(R.layout.card_patternstransfers);
	startSetting();
	}
	@Override
	public final void prepareCard() {
		// The registration order here matches the binding order in bindOrderParam. A new column
		// goes in the same position in both and is read by name in loadExtraValues.
		addExtraField("DefBillAccFromGUID")    ;
		addExtraField("DefCashAccFromGUID");
		addExtraField("DefBankAccFromGUID");
		addExtraField("DefDiscAccFromGUID")    ;
		addExtraField("DefExtraAccFromGUID");
		addExtraField("DefTaxAccFromGUID");
	    addExtraField("DefStoreFromGUID");
	    addExtraField("PatternsFromGUID");
		
		addExtraField("DefBillAccToGUID")    ;
		addExtraField("DefCashAccToGUID");
		addExtraField("DefBankAccToGUID");
		addExtraField("DefDiscAccToGUID")    ;
		addExtraField("DefExtraAccToGUID");
		addExtraField("DefTaxAccToGUID");
	    addExtraField("DefStoreToGUID");
	    addExtraField("PatternsToGUID");
	    
	    
	    addExtraField("DefPrice"    );	
	    addExtraField("IsAutoEntry" );	
	    addExtraField("IsUnity"     );	
	    addExtraField("IsPrice"     );	
	    addExtraField("IsVAT"       );	
	    addExtraField("IsCustomer"  );	
	    addExtraField("IsNotes"     );
		}
	@Override
	public final boolean validateInput() {
		try{
			// Both pattern checks come first and share the meg_check_bill message. Any failure
			// returns false before super.validateInput runs.
			if (this.patternsFromEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")){
				AppDatabase.showMessage( R.string.meg_check_bill);
				return false;
			}
			if (this.patternsToEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")){
				AppDatabase.showMessage( R.string.meg_check_bill);
				return false;
			}
			// With auto entry on, the From bill account is checked before the From cash account
			// and only the first gap is reported. The To accounts and the other From accounts are
			// not checked.
			if (this.autoEntryCheckBox.isChecked()){
				if (this.defBillAccFromEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")){
					AppDatabase.showMessage( R.string.meg_check_materials_account);
					return false;
				}else if (this.defCashAccFromEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")){
					AppDatabase.showMessage( R.string.meg_check_cash_account);
					return false;
				}
			}			
			return super.validateInput();
		}catch(Exception ex){
			ArbGlobal.addError("Acc1114", ex);
			return false;	
		}
	}
	@Override
	public final void startSetting() {
		String strTitle = AppDatabase.getLangText(R.string.transfers_type);
		TextView title = (TextView) findViewById(R.id.textTitle);
		title.setText(strTitle);
		tableName   = "TransferPatterns";
		// TransferOperation rows point at this pattern through TransferPatternsGUID, which is
		// registered as the linked field.
		addLinkedTableField ("TransferOperation"   , "TransferPatternsGUID");

		setupPermissions("bills_patterns",false,false);
		hasOrder = true;
		defBillAccFromEdit 	 	  = (AccountsEdit) findViewById(R.id.editDefBillAccFrom);	
		// Only the From account and store pickers get an info label. Each To picker is filled the
		// same way but without one, and the bill pattern pickers have none.
		defBillAccFromEdit.infoLabel    = ((TextView) findViewById(R.id.textDefBillAcc));
		defBillAccFromEdit.loadLeafAccounts (this);
		defBillAccToEdit = (AccountsEdit) findViewById(R.id.editDefBillAccTo);	
		defBillAccToEdit.loadLeafAccounts (this);
		
		defCashAccFromEdit 	 	  = (AccountsEdit) findViewById(R.id.editDefCashAccFrom);	
		defCashAccFromEdit.infoLabel    = ((TextView) findViewById(R.id.textDefCashAcc));
		defCashAccFromEdit.loadLeafAccounts (this);
		defCashAccToEdit = (AccountsEdit) findViewById(R.id.editDefCashAccTo);	
		defCashAccToEdit.loadLeafAccounts (this);
		
		defBankAccFromEdit 	 	  = (AccountsEdit) findViewById(R.id.editDefBankAccFrom);	
		defBankAccFromEdit.infoLabel    = ((TextView) findViewById(R.id.textDefBankAcc));
		defBankAccFromEdit.loadLeafAccounts(this);
		defBankAccToEdit = (AccountsEdit) findViewById(R.id.editDefBankAccTo);	
		defBankAccToEdit.loadLeafAccounts(this);
		
		defDiscAccFromEdit 	 	  = (AccountsEdit) findViewById(R.id.editDefDiscAccFrom);	
		defDiscAccFromEdit.infoLabel    = ((TextView) findViewById(R.id.textDefDiscAcc));
		defDiscAccFromEdit.loadLeafAccounts(this);
		defDiscAccToEdit = (AccountsEdit) findViewById(R.id.editDefDiscAccTo);	
		defDiscAccToEdit.loadLeafAccounts(this);
		
		defExtraAccFromEdit 	 	  = (AccountsEdit) findViewById(R.id.editDefExtraAccFrom);	
		defExtraAccFromEdit.infoLabel    = ((TextView) findViewById(R.id.textDefExtraAcc));
		defExtraAccFromEdit.loadLeafAccounts(this);
		defExtraAccToEdit = (AccountsEdit) findViewById(R.id.editDefExtraAccTo);	
		defExtraAccToEdit.loadLeafAccounts(this);

		defTaxAccFromEdit 	 	  = (AccountsEdit) findViewById(R.id.editDefTaxAccFrom);	
		defTaxAccFromEdit.infoLabel    = ((TextView) findViewById(R.id.textDefTaxAcc));
		defTaxAccFromEdit.loadLeafAccounts(this);
		defTaxAccToEdit = (AccountsEdit) findViewById(R.id.editDefTaxAccTo);	
		defTaxAccToEdit.loadLeafAccounts(this);
		
		defStoreFromEdit = (StoresEdit) findViewById(R.id.editDefStoreFrom);
		defStoreFromEdit.infoLabel = (TextView) findViewById(R.id.textDefStore);
		defStoreFromEdit.loadStores(this);
		defStoreToEdit = (StoresEdit) findViewById(R.id.editDefStoreTo);
		defStoreToEdit.loadStores(this);
		
		patternsFromEdit 		 	  = (BillsPatternsEdit) findViewById(R.id.editBillsPatternsFrom);	
		patternsFromEdit.loadBillsPatterns(this);
		patternsToEdit = (BillsPatternsEdit) findViewById(R.id.editBillsPatternsTo);	
		patternsToEdit.loadBillsPatterns(this);
		
		defPriceSpinner = (PriceSpinner) findViewById(R.id.spinnerDefPrice);
		defPriceSpinner.fillPriceItems(this,false);
		
		autoEntryCheckBox = (CheckBox) findViewById(R.id.checkAutoEntry);
		unityCheckBox = (CheckBox) findViewById(R.id.checkUnity);
		priceCheckBox = (CheckBox) findViewById(R.id.checkPrice);
		vatCheckBox = (CheckBox) findViewById(R.id.checkVAT);
		customerCheckBox = (CheckBox) findViewById(R.id.checkCustomer);
		
		notesCheckBox = (CheckBox) findViewById(R.id.checkNotes);		
		hasExtraFields=true;
		super.startSetting();
		
		// These labels are centred only after super.startSetting returns, so the base setup runs
		// before their gravity is set.
		TextView textOut = (TextView) findViewById(R.id.textOut);
		TextView textIn = (TextView) findViewById(R.id.textIn);
		textOut.setGravity(Gravity.CENTER);
		textIn.setGravity(Gravity.CENTER);
	}	
}
