/*
 * Links a search field to the jobs card: getCardClass yields CardJobs outside limited mode when
 * accountMode isn't 7 and card_jobs may be viewed, otherwise null; the label is the jobs_card
 * text.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardJobs;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbSearchField;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.delivery.R;

public class JobsEdit extends DbSearchField {

	public JobsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	@Override
	public final Class<?> getCardClass() {
		if (!AppDatabase.isLimitedMode())		
		if (BillingUtils.accountMode != 7)
		{
			if (!BillingUtils.canView("card_jobs"))
				return null;
			
			return CardJobs.class;
		}
		
		return null;
	}
	
	@Override
	public String getCardText() {
		return AppDatabase.getResourceText(R.string.jobs_card);
	}	
	
}
