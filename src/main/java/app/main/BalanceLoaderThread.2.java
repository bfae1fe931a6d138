package app.main;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import acc.db.arbdatabase.AccountQueries;

/**
 * Loads an account balance in the background and shows it, centred, in label on the UI thread.
 */
public final class BalanceLoaderThread extends Thread{
    public final String guid;
    public final String account;
    public final TextView label;
    public final BillEditActivity activity;

    public BalanceLoaderThread(BillEditActivity billEditActivity, String customerGuid, String billTypeID, TextView balanceTextView){
        activity = billEditActivity;
        guid = customerGuid;
        account = billTypeID;
        label = balanceTextView;
    }

    @Override
    public final void run(){
        try {

            // The query runs off the UI thread. balance is effectively final, so the inner
            // Runnable can capture it.
            double balance = AccountQueries.getAccountBalance( guid, account, false);

            activity.runOnUiThread(new Runnable(){

                @Override
                public final void run(){

                    // The label is made visible only after a successful load. On any failure it
                    // keeps its previous state.
                    try {
                        label.setText(activity.getLang(R.string.current_balance) + ": " + BillingUtils.formatAmount(balance, true));
                        label.setVisibility(View.VISIBLE);
                        label.setGravity(Gravity.CENTER);
                    }
                    catch (Exception ex) {
                        ArbGlobal.addError("Acc856", ex);
                    }
                }
            });
        }
        catch(Exception ex){
            ArbGlobal.addError("Acc857", ex);
        }
    }
}
