/*
 * Configures a card for the TypeApp table with no extra columns, setting only its title,
 * permissions key and the colour and order options before the base setup runs.
 */
package acc.app.accapp;

import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.TextView;

import com.taldavik.delivery.R;

public class CardTypeAppointments extends GeneralCardActivity{	
	@Override
	public final void startSetting() {
		TextView title = (TextView) findViewById(R.id.textTitle);
		title.setText( getLang(R.string.types_appointments));
		tableName   = "TypeApp";
		setupPermissions("card_type_appointments",false,false);
		hasColor = true;
		hasOrder=true;
		super.startSetting();
	}
}
