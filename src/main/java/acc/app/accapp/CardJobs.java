/*
 * Job card: a plain GeneralCardActivity screen on the Jobs table with the card_jobs permission,
 * and with card, color and order options turned off before the base layout is built.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.TextView;

import com.taldavik.delivery.R;

public class CardJobs extends GeneralCardActivity {

	@Override
	public final void startSetting() {
		((TextView)findViewById(R.id.textTitle))
			.setText(AppUtil.getString(R.string.jobs_card));
		tableName="Jobs";
		setupPermissions("card_jobs", false, false);
		super.startSetting();
	}

	@Override
	public final void setupLayout() {
		hasCard = false;
		hasColor = false;
		hasOrder = false;
		super.setupLayout();
	}
}
