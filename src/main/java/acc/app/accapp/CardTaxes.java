/*
 * Edits rows of the Taxes table, with a Price value and a Type flag chosen by two radio buttons,
 * and offers a button that writes the current tax into every row of Materials. loadExtraValues
 * shows the change-tax area and locks the Type choice when pos or bill items already point at this
 * tax through VatGUID. clearFields hides that area again and resets the choice to the
 * price-includes-tax button.
 */
package acc.app.accapp;

import app.main.QueryHelper;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.GeneralCardActivity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardTaxes extends GeneralCardActivity{
	public ArbDBEditText priceEdit;
	public RadioButton priceIncludeTaxButton;
	public RadioButton priceNotIncludeTaxButton;
    @Override
    public final int bindOrderParam( ArbDbStatement prepStmt , int bindParamIndex ) throws SQLException {
    	// The helper is given the next slot, and its return value is used directly for Type, so
    	// the chain treats that value as the next free index. Type is 0 when the
    	// price-includes-tax button is checked and 1 otherwise, and that last slot is returned.
    	bindParamIndex = QueryHelper.bindDoubleText (this.priceEdit, prepStmt , bindParamIndex+1 ,  bindParamIndex+1 , 1); //Price
            prepStmt.bindInt( bindParamIndex ,  priceIncludeTaxButton.isChecked ()? 0:1 ); //Type

    return bindParamIndex;
    }

	@Override
	public final void clearFields(boolean afterSave) {
		super.clearFields(true);
		try {
			priceEdit.setText("");
			priceIncludeTaxButton.setChecked(true);
			priceNotIncludeTaxButton.setChecked(false);
			findViewById(R.id.layoutChangeTax).setVisibility(View.GONE);
		} catch (Exception e) {
			ArbGlobal.addError("Acc183", e);
		}
	}	
    @Override
    public final void loadExtraValues(ArbDbCursor cursor) throws Exception{
    	this.priceEdit.setPrice(cursor.getDouble ("Price") );
        // Only 0 and 1 check a button; any other stored value leaves both unchecked.
        int value =cursor.getInt ("Type") ;
        this.priceIncludeTaxButton.setChecked(value == 0);
        this.priceNotIncludeTaxButton.setChecked(value == 1);       
        findViewById(R.id.layoutChangeTax).setVisibility(View.VISIBLE);
        // the tax type stays fixed once the tax is used in items
        boolean enabled = true;
        if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")){
        	enabled =  AppDatabase.getDb().getCount("PosItems", "VatGUID = '" + currentGuid + "'") > 0 || AppDatabase.getDb().getCount("BillItems", "VatGUID = '" + currentGuid + "'") > 0 ;
        }      	
        this.priceIncludeTaxButton.setEnabled  (!enabled);
        this.priceNotIncludeTaxButton.setEnabled(!enabled);
    }	
	@Override
	public final void setupLayout() {
	setContentView(R.layout.card_taxes);
	startSetting();
	}
	@Override
	public final void prepareCard() {
	addExtraField("Price")     ;
	addExtraField("Type");
	}
	
	
	@Override
	public final void startSetting() {
		titleText2 = AppDatabase.getLangText(R.string.card_taxes);
		tableName   = "Taxes";
		setupPermissions("card_taxes",false,false);
		hasOrder = true;
		addLinkedTableField ("Materials", "TaxGUID");		
		
		priceEdit = (ArbDBEditText) findViewById(R.id.editPrice);
    	priceIncludeTaxButton    					= (RadioButton) 	findViewById(R.id.radioPriceIncludeTax);
    	priceNotIncludeTaxButton    			= (RadioButton) 	findViewById(R.id.radioPriceNotIncludeTax);
    	((Button)findViewById(R.id.buttontChangeTax)).setOnClickListener(new TaxApplyListener());
		 hasExtraFields=true;
		 super.startSetting();
	}
	/**
	 * Click handler attached to the change-tax button in startSetting. It writes the current
	 * record's GUID into Materials.TaxGUID, the column startSetting registers as a linked field,
	 * and logs any failure under Acc643.
	 */
	public final class TaxApplyListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			try {

				ArbGlobal.addMes(Integer.toString(colorValue));
				// assigns the current tax to all materials
				String sql = " update Materials set  TaxGUID = '"+currentGuid+"' ";
				AppDatabase.getDb().execSQL(sql);
			} catch (Exception ex){
				ArbGlobal.addError("Acc643", ex);
			}
		}
	}
}
