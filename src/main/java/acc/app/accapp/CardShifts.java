/*
 * Shows the Shifts table in the base card, turning off card, color and order options before the
 * base layout is built, and setting the title, table and permission key.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.TextView;

import com.taldavik.delivery.R;

public class CardShifts extends GeneralCardActivity {



  @Override
  public final void setupLayout() {
    hasCard = false;
    hasColor = false;
    hasOrder = false;
    super.setupLayout();
  }

  @Override
  public final void startSetting() {
    ((TextView) findViewById(R.id.textTitle)).setText(AppDatabase.getLangText(R.string.work_shift_card));
    tableName = "Shifts";
    setupPermissions("card_work_shift", false, false);
    super.startSetting();


  }
}
