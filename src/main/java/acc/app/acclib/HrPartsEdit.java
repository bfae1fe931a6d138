/*
 * Links a search field to the HR parts card: getCardClass yields CardHrParts outside limited mode
 * when accountMode isn't 7 and card_parts_hr may be viewed, otherwise null; the card label is the
 * employees_departments text.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardHrParts;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbSearchField;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.delivery.R;

public class HrPartsEdit extends DbSearchField {

	public HrPartsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	
	@Override
	public final Class<?> getCardClass() {
		if (!AppDatabase.isLimitedMode())		
		if (BillingUtils.accountMode != 7)
		{
			if (!BillingUtils.canView("card_parts_hr"))
				return null;
			
			return CardHrParts.class;
		}
		
		return null;
	}
	
	@Override
	public String getCardText() {
		return AppDatabase.getResourceText(R.string.employees_departments);
	}	
	
}
