/*
 * Sets textBalanceRevenue in the loader's main activity to the revenue account name and formatted
 * balance, once BalanceLoaderThread posts it to the UI thread. Exactly 0.0 hides the view and any
 * other balance shows it. A failure while looking up or updating the view logs Acc683.
 */
package app.main;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SetRevenueBalanceRunnable implements Runnable
{
    public final BalanceLoaderThread loader;
    public final String label;
    public final double balance;

    public SetRevenueBalanceRunnable(BalanceLoaderThread loader, String label, double balance)
    {
        this.loader = loader;
        this.label = label;
        this.balance = balance;
    }

    @Override
    public final void run()
    {
        double balance = this.balance;
        try {
            TextView textBalanceRevenue = loader.activity.findViewById(R.id.textBalanceRevenue);
            textBalanceRevenue.setText(label + ": " + BillingUtils.formatAmount(balance, false));
            if (balance == 0.0)
            {
                textBalanceRevenue.setVisibility(View.GONE);
            } else
            {
                textBalanceRevenue.setVisibility(View.VISIBLE);
            }
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc683", error);
        }
    }
}
