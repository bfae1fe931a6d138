/*
 * Loads a customer's account balance on a background thread and then shows it on a PosBillScreen.
 * The database lookup runs in run(), off the UI thread. The view update is posted back with
 * runOnUiThread. Failures in the lookup and in the display are logged under separate error codes.
 */
package app.main;

import acc.db.arbdatabase.AccountQueries;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class BalanceLoader extends Thread
{
    public final acc.app.accapp.PosBillScreen activity;
    public final String customerGuid;
    public final String posGuid;

    public BalanceLoader(acc.app.accapp.PosBillScreen activity, String posGuid, String customerGuid)
    {
        this.activity = activity;
        this.posGuid = posGuid;
        this.customerGuid = customerGuid;
    }

    @Override
    public final void run() {
        try {
            final double balance = AccountQueries.getAccountBalance(posGuid, customerGuid, false);

            // Views may only be changed on the UI thread, so the text update is posted there, and
            // balance is captured as a final local.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public final void run() {
                    BalanceLoader localBalanceLoader = BalanceLoader.this;
                    try {
                        localBalanceLoader.activity.balanceText.setText(localBalanceLoader.activity.getLang(R.string.current_balance) + ": " + BillingUtils.formatAmount(balance, true));

                        // 0 is View.VISIBLE, so the balance line is shown only after it has been
                        // filled.
                        localBalanceLoader.activity.balanceText.setVisibility(0);
                        // 17 is Gravity.CENTER.
                        localBalanceLoader.activity.balanceText.setGravity(17);
                    } catch (Exception localException) {
                        ArbGlobal.addError("Acc856", localException);
                    }
                }
            });
        } catch (Exception localException) {
            ArbGlobal.addError("Acc857", localException);
        }
    }
}
