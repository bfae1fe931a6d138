/*
 * Builds and handles the menu of the POS bill screen. startMenu adds rows under numeric codes
 * according to the show flags, BillingUtils.accountMode, permission checks and the connection
 * type. clickMenu runs the action for the chosen code on activity, which show assigns before the
 * menu runs. The close row is added in every case and comes last.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.app.accapp.PosMenu;
import acc.app.accapp.SettingPOS;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

import com.taldavik.delivery.R;

public final class PosTouchMenu extends ArbMenu {
    public PosBillScreen activity;
    /**
     * startMenu reads these flags when the rows are built, so they must be set before show.
     */
    public boolean showDisplayFormat = true, showCatalogue = true, showSetting = true, showCostPrices = true, showLockScreen = true;

    @Override
    public final void clickMenu(int menNO) {
        try {
            if (menNO == 6) {
                // opens the material catalogue for the current bill pattern
                try {
                    // The static caller is stored before startActivity, so it is already set when
                    // PosMenu starts.
                    PosMenu.callerActivity = activity;
                    Intent intent = new Intent(activity, PosMenu.class);
                    intent.putExtra("PatternsGUID", activity.patternsGuid);
                    intent.putExtra("TypeMenu", 0);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1086", e);
                }
            } else if (menNO == 4) {
                // the cost of the bill is computed on a background thread
                if (activity.itemAdapter.itemCount == 0) {
                    // An empty bill only shows this message and starts no thread.
                    activity.showMes(R.string.no_material);
                } else {
                    activity.showDialogWait(null, R.string.loading_please_wait, false);
                    new ProfitReportThread(activity).start();
                }
            } else if (menNO == 3) {
                activity.showLockDialog();
            } else if (menNO == 2) {
                activity.onBillListRefresh();
            } else if (menNO == 5) {
                Intent intent = new Intent(activity, SettingPOS.class);
                activity.startActivity(intent);
            } else if (menNO == 7) {
                activity.reloadBill();
            } else if (menNO == 1) {
                activity.finish();
            } else if (menNO == 8) {
                AppContext.instance.openStatusRecordReport(activity.currentGuid);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1093", e);
        }
    }

    @Override
    public final void setSizeTextView(TextView myTextView) {
        AppDatabase.setTextSize(activity, myTextView);
    }

    @Override
    public final void startMenu() {

        menu = AppDatabase.getLangByName("menu");

        if (showCatalogue) {
            // The catalogue row appears in modes 1, 2 and 11, or in mode 7 when search_window is
            // allowed.
            if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 11 ||
                    (BillingUtils.accountMode == 7 && BillingUtils.canView("search_window")) || BillingUtils.accountMode == 2)
                addRow(6, AppDatabase.getLang(R.string.catalogue));
        }

        // The cost row needs the flag, mode 1, 10 or 12, and the show_cost_prices_materials
        // permission.
        if (showCostPrices && (BillingUtils.accountMode == 1 ||
                BillingUtils.accountMode == 12 || BillingUtils.accountMode == 10) && BillingUtils.canView("show_cost_prices_materials"))
            addRow(4, AppDatabase.getLang(R.string.the_cost_of_bill));

        if (showDisplayFormat)
            addRow(2, AppDatabase.getLang(R.string.change_display_format));

        // The && binds first, so in mode 11 the lock row appears even when showLockScreen is
        // false, while in mode 1 it follows the flag.
        if ((showLockScreen && BillingUtils.accountMode == 1) || BillingUtils.accountMode == 11)
            addRow(3, AppDatabase.getLang(R.string.lock_screen));

        // The settings row needs the flag, the setting permission, and mode 1, 11 or 14.
        if (showSetting && BillingUtils.canView("setting") &&
                ((BillingUtils.accountMode == 1 || BillingUtils.accountMode == 11 || BillingUtils.accountMode == 14)))
            addRow(5, AppDatabase.getLang(R.string.acc_setting));

        // Bill refresh is offered only to admins on a non-MSSQL connection in mode 1 or 11.
        if (BillingUtils.isAdmin && AppDatabase.connection.type != ArbSQLClass.TypeSQL.MSSQL) {
            if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 11)
                addRow(7, AppDatabase.getLang(R.string.bill_refresh));
        }

        // The status row requires SQLite, the record_usage_status permission and a non-zero
        // currentGuid.
        if (AppOptions.isSqliteAvailable() && BillingUtils.canView("record_usage_status") &&  !activity.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
            addRow(8, AppDatabase.getLang(R.string.status_record));

        addRow(1, AppDatabase.getLang(R.string.close));
    }

    public final void show(PosBillScreen activity, View view) {
        // activity is assigned in the argument before execute runs, so startMenu can read
        // currentGuid from it.
        super.execute(this.activity = activity, view);
    }

}
