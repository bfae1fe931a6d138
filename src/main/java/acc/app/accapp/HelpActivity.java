/*
 * Builds the help screen by declaring three hands, then adding each one with its position value,
 * the value 2 and a localized label.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbactivity.ArbHelpActivity;

import com.taldavik.delivery.R;

public class HelpActivity extends ArbHelpActivity {

    @Override
    public final void startHelp() {

        setCountHand(3);
        addHand(2, 2, AppDatabase.getLang(R.string.acc_menu));
        addHand(50, 2, AppDatabase.getLang(R.string.active));
        addHand(90, 2, AppDatabase.getLang(R.string.style));
    }
}
