/*
 * Puts the POS bonds balance from BalanceLoaderThread into textBalancePosBonds on the UI thread,
 * labelled with the localized bonds string rather than an account name. The view becomes GONE when
 * the balance is exactly 0.0 and VISIBLE otherwise. Exceptions are logged as Acc683.
 */
package app.main;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SetPosBondsBalanceRunnable implements Runnable
{
    public final BalanceLoaderThread loader;
    public final double balance;

    public SetPosBondsBalanceRunnable(BalanceLoaderThread loader, double balance)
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
            TextView textBalancePosBonds = loader.activity.findViewById(R.id.textBalancePosBonds);
            textBalancePosBonds.setText(loader.activity.getLang(R.string.bonds) + ": " + BillingUtils.formatAmount(balance, false));
            if (balance == 0.0)
            {
                textBalancePosBonds.setVisibility(View.GONE);
            } else
            {
                textBalancePosBonds.setVisibility(View.VISIBLE);
            }
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc683", error);
        }
    }
}
