/*
 * Builds and handles the popup menu of a bond entry screen. startMenu adds rows under numeric
 * codes, and clickMenu maps the chosen code to an action on the screen held in activity.
 */
package app.main;

import acc.app.accapp.EntryBonds;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

import com.taldavik.delivery.R;

public final class BondMenu2 extends ArbMenu {
    public EntryBonds activity;

    /**
     * startMenu reads this flag, so it must be set before show for the post row to be left out.
     */
    public boolean hidePost = false;

    public BondMenu2() {
    }

    public final void show(EntryBonds activity, View view) {
        // activity is assigned inside the argument, before execute runs, so startMenu and
        // clickMenu can use it.
        super.execute(this.activity = activity, view);
    }

    @Override
    public final void clickMenu(int pos) {
        try {
            // The values checked here are the codes given to addRow in startMenu.
            if (pos == 2) {
                activity.finish();
            }else if (pos == 1) {
                activity.postBond(null);
            }else if (pos == 4) {
                activity.copyRecord();
            }else  if (pos == 8) {
                AppContext.instance.openStatusRecordReport(activity.currentGuid);
            }
        }catch (Exception e) {
            ArbGlobal.addError("Acc1092",e);
        }
    }

    @Override
    public final void setSizeTextView(TextView myTextView) {
        AppDatabase.setTextSize(activity, myTextView);
    }

    @Override
    public final void startMenu() {
        menu = AppDatabase.getLangByName("menu");

        addRow(4, AppDatabase.getLang(R.string.copy_form));
        if (!hidePost)
            addRow(1, AppDatabase.getLang(R.string.post));

        // The status row needs SQLite, the record_usage_status permission and a saved record, that
        // is, a non-zero currentGuid.
        if (AppOptions.isSqliteAvailable() && BillingUtils.canView("record_usage_status") &&  !activity.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
            addRow(8, AppDatabase.getLang(R.string.status_record));

        addRow(2, AppDatabase.getLang(R.string.close));
    }
}
