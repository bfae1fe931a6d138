/*
 * Initializes the database off the UI thread, then on the UI thread calls saveAndApply with the
 * stored flag and re-enables the given view. If AppDatabase.initialize reports failure, an error
 * message is shown and the view is left disabled.
 */
package app.main;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AppDatabase;

import com.taldavik.delivery.R;

public final class EnableAfterLoadThread extends Thread{
    public final GeneralReportActivity activity;
    public final boolean enable;
    public final View view;

    public EnableAfterLoadThread(GeneralReportActivity parentActivity, boolean enableAfterLoad, View button){
        activity = parentActivity;
        enable = enableAfterLoad;
        view = button;
    }

    @Override
    public final void run(){
        try {
            if (!AppDatabase.initialize(activity)) {
                activity.showMes(R.string.meg_error_connecting_database);
                return;
            }
            activity.runOnUiThread(new Runnable(){
                @Override
                public final void run(){
                    try{
                        activity.saveAndApply(enable);
                        // Runs after saveAndApply, so if that call throws, the view stays disabled
                        // and the error is only logged.
                        view.setEnabled(true);
                    }
                    catch(Exception ex){
                        ArbGlobal.addError("Acc272", ex);
                    }
                }
            });
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc713", ex);
        }
    }
}
