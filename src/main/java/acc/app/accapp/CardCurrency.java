/*
 * A card screen for editing Currency records. setupLayout inflates the layout and runs
 * startSetting, which wires the fields and a preset-currency spinner. loadExtraValues fills the
 * four extra columns from a cursor, and bindOrderParam binds them for saving in the order
 * prepareCard registers them. One fixed GUID marks a record whose value field is locked. That
 * locked state hides nothing but also blocks deleting the record and shows a notice label.
 */
package acc.app.accapp;

import app.main.QueryHelper;

import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbCurrencySetupSpinner;
import acc.db.arbdatabase.CurrencyCard;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.AppOptions;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardCurrency extends GeneralCardActivity
{
	/**
	 * Extra columns beyond the base card fields: the part names, the part precision and the
	 * currency value.
	 */
	public ArbDBEditText partNameEdit, partLatinNameEdit, partPrecisionEdit, currencyValEdit;
	public ArbDbCurrencySetupSpinner currencySetupSpinner;
	public TextView mesDefText;
	/**
	 * Cleared by a background thread two seconds after startSetting, so spinner selections during
	 * opening are ignored.
	 */
	public boolean initializing = true; //true لا تنفذ كود الاختيار واقعيا لو كانت الشاشة في طور الفتح
	
	@Override
	public final int bindOrderParam(ArbDbStatement st, int parameterIndex) throws SQLException
	{
		// A blank Latin part name is stored as the part name, so the column is never saved empty
		// when the part name is filled.
		String sPLatinName = partLatinNameEdit.getStr().trim().equals("") ? partNameEdit.getStr().trim() : partLatinNameEdit.getStr().trim();
		parameterIndex++;st.bindStr(parameterIndex, partNameEdit.getStr().trim());
		parameterIndex++;st.bindStr(parameterIndex, sPLatinName);
		// Precision is passed the next free index, and the currency value is bound at whatever
		// index bindDoubleText returns. With an incoming index of 5, the part name goes to 6, the
		// Latin part name to 7, and precision starts at 8.
		parameterIndex+=1;parameterIndex=QueryHelper.bindDoubleText(partPrecisionEdit, st, parameterIndex, parameterIndex, 1);
		st.bindDouble(parameterIndex, currencyValEdit.getDouble());
		// Returns the last index used so the caller can keep binding after these four parameters.
		return parameterIndex;
	}
	
	@Override
	public final void startSetting()
	{
		((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_currencies));
		tableName="Currency";
		// Currency rows are referenced through CurrencyGUID in these four tables.
		addRelatedTable("EntryBondsItems", "CurrencyGUID");
		addRelatedTable("EntryBonds", "CurrencyGUID");
		addRelatedTable("Bills", "CurrencyGUID");
		addRelatedTable("Bonds", "CurrencyGUID");
		initCard("card_currencies", false, false);
		hasNumberField=false;
		hasBranchField=false;
		hasOrder=false;
		hasCodeField=false;
		partNameEdit    = ((ArbDBEditText) findViewById(R.id.editPartName));
		partLatinNameEdit = ((ArbDBEditText) findViewById(R.id.editPartLatinName));
		partPrecisionEdit    = ((ArbDBEditText) findViewById(R.id.editPartPrecision));
		currencyValEdit      = ((ArbDBEditText) findViewById(R.id.editCurrencyVal));
		mesDefText      = ((TextView) findViewById(R.id.textMesDef));
		currencySetupSpinner      = ((ArbDbCurrencySetupSpinner) findViewById(R.id.spinnerCurrencySetup));
		currencySetupSpinner.refreshList(this);
		if(! AppOptions.isShowLatinName)
			findViewById(R.id.layoutPartLatinName).setVisibility(View.GONE);
		// Picking a preset copies its names, code and precision into the card and leaves the
		// currency value untouched.
		currencySetupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	         public void onItemSelected(AdapterView<?> parent,View v, int position, long id)
	         {
	        	 if(initializing) return; //لا تنفذ كود الاختيار واقعيا لو كانت الشاشة في طور الفتح
	        	 try
	        	 {
	        		 CurrencyCard currencyCard = currencySetupSpinner.getCurrencyCard();
	        		 // fill the card fields from the chosen predefined currency
	        		 if (AppDatabase.isSecondLanguage())
	        		 {
	        			 nameEdit.setText(currencyCard.latinName);
	        			 latinNameEdit.setText(currencyCard.name);
	        			 partNameEdit.setText(currencyCard.partLatinName);
	        			 partLatinNameEdit.setText(currencyCard.partName);
	        		 }
	        		 else
	        		 {
	        			 nameEdit.setText(currencyCard.name);
	        			 latinNameEdit.setText(currencyCard.latinName);
	        			 partNameEdit.setText(currencyCard.partName);
	        			 partLatinNameEdit.setText(currencyCard.partLatinName);
	        		 }
	        		 codeEdit.setText(currencyCard.code);
	        		 partPrecisionEdit.setInt(currencyCard.partPrecision);
	        	 }
	        	 catch (Exception e)
	        	 {
	        		 ArbGlobal.addError("Acc1080", e);
	        	 }
	         }
	        public void onNothingSelected(AdapterView<?> parent)
	        {
	        	  //nothing to do
	         }
	    });
		super.startSetting();
		mesDefText.setGravity(Gravity.CENTER);
		mesDefText.setTypeface(null,Typeface.BOLD);
        mesDefText.setTextColor(Color.BLUE);
		// Resets the shared current-currency state to an empty name and a rate of 1.0 whenever the
		// card opens.
		AppDatabase.currentCurrencyName = "";AppDatabase.currentCurrencyVal=1.0d;
		//when start screen error done in another specific constraints not fit pattern
		//so we will initializing by not perform chosen code for a time
		new Thread (){ public void run(){
            			ArbGlobal.sleepThread(2000);
            			initializing=false;
           	}}.start();
	}//startSetting
	
	@Override
	public final void clearFields(boolean clearCodeField)
	{
		super.clearFields(true);
		try
		{
			partNameEdit.setText("");
			partLatinNameEdit.setText("");
			// A new record starts with a part precision of 100.
			partPrecisionEdit.setText("100");
			// Re-enables the value field that loadExtraValues may have locked for the fixed-GUID
			// record.
			currencyValEdit.setText(""); currencyValEdit.setEnabled(true);
			mesDefText.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc183", e);
		}
	}

	@Override
	public final void deleteRecord()
	{
		// A disabled value field means the fixed-GUID record is loaded, so deletion stops with a
		// message.
		if(! currencyValEdit.isEnabled())
		{
			AppDatabase.showMessage(R.string.meg_default_currency_deleted);
			return;
		}
		super.deleteRecord();
	}
	
	@Override
	public final void loadExtraValues(ArbDbCursor c) throws Exception
	{
		partNameEdit.setText(c.getStr("PartName"));
		partLatinNameEdit.setText(c.getStr("PartLatinName"));
		partPrecisionEdit.setPrice(c.getDouble("PartPrecision"));
		currencyValEdit.setPrice(c.getDouble("CurrencyVal"));
		// Only the record with this exact GUID gets a read-only value field and the visible notice
		// label.
		currencyValEdit.setEnabled(! "9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9".equals(c.getGuid("GUID")));
		mesDefText.setVisibility(currencyValEdit.isEnabled() ? View.GONE : View.VISIBLE);
	}

	@Override
	public final void setupLayout()
	{
		setContentView(R.layout.card_currency);
	    startSetting();
	}

	@Override
	public final void prepareCard()
	{
		// Registered in the same order in which bindOrderParam binds the values.
		addExtraField("PartName");
		addExtraField("PartLatinName");
		addExtraField("PartPrecision");
		addExtraField("CurrencyVal");
	}

	@Override
	public final boolean validateInput()
	{
		try
		{
			// Checks run in order, and the first failure shows its message and returns false. An
			// empty part name fails first. Unlike saving, this check does not trim, so a name of
			// only spaces passes.
			if (partNameEdit.getStr().equals(""))
			{
				AppDatabase.showMessage(R.string.meg_check_portion);return false;
			}
			else if (partPrecisionEdit.getDouble()==0.0d)
			{
				AppDatabase.showMessage(R.string.meg_check_precision); return false;
			}
			else if(currencyValEdit.getDouble()==0.0d)
			{
				AppDatabase.showMessage(R.string.meg_check_tie); return false;
			}
			// Base card validation runs only after all three currency checks pass.
			return super.validateInput(); 
		}
		catch (Exception x)
		{
			// Any exception during checking is logged and treated as invalid input.
			ArbGlobal.addError("Acc945",x);
			return false;
		}
	}
}
