/*
 * Shows the box account balance that BalanceLoaderThread posts to the UI thread, writing name and
 * formatted amount into textBalanceAcc. The view is hidden when the balance is exactly 0.0. The
 * value is then passed to SettingsActivity.updateLastFastBalance. Failures log Acc683.
 */
package app.main;

import android.view.View;
import android.widget.TextView;

import acc.app.accapp.SettingsActivity;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SetBoxBalanceRunnable implements Runnable
{
    public final BalanceLoaderThread loader;
    public final String label;
    public final double balance;

    public SetBoxBalanceRunnable(BalanceLoaderThread loader, String label, double balance)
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
            TextView textBalanceAcc = loader.activity.findViewById(R.id.textBalanceAcc);
            textBalanceAcc.setText(label + ": " + BillingUtils.formatAmount(balance, false));
            if (balance == 0.0)
            {
                textBalanceAcc.setVisibility(View.GONE);
            } else
            {
                textBalanceAcc.setVisibility(View.VISIBLE);
            }
            // The balance is passed on even when it is 0 and the line is hidden.
            SettingsActivity.updateLastFastBalance(balance);
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc683", error);
        }
    }
}
