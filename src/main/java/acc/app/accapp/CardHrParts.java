/*
 * Department card: a plain GeneralCardActivity screen on the HrParts table with the card_parts_hr
 * permission, and with card, color and order options turned off before the base layout is built.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.TextView;

import com.taldavik.delivery.R;

public class CardHrParts extends GeneralCardActivity {

	@Override
	public final void startSetting() {
		((TextView)findViewById(R.id.textTitle))
			.setText(AppUtil.getString(R.string.employees_departments));
		tableName="HrParts";
		setupPermissions("card_parts_hr", false, false);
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
