/*
 * Updates textBalancePOS on the UI thread with the POS sales balance BalanceLoaderThread computed.
 * The label comes from the localized sales string, not from an account name. A value of exactly
 * 0.0 hides the view and any other value shows it. Failures are logged as Acc683.
 */
package app.main;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SetPosBalanceRunnable implements Runnable
{
    public final BalanceLoaderThread loader;
    public final double balance;

    public SetPosBalanceRunnable(BalanceLoaderThread loader, double balance)
    {
        this.loader = loader;
        this.balance = balance;
    }

    @Override
    public final void run()
    {
        double balance = this.balance;
        BalanceLoaderThread loader = this.loader;
        try {
            TextView textBalancePOS = loader.activity.findViewById(R.id.textBalancePOS);
            textBalancePOS.setText(loader.activity.getLang(R.string.sales) + ": " + BillingUtils.formatAmount(balance, false));
            if (balance == 0.0)
            {
                textBalancePOS.setVisibility(View.GONE);
            } else
            {
                textBalancePOS.setVisibility(View.VISIBLE);
            }
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc683", error);
        }
    }
}
