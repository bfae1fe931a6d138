/*
 * BalanceLoaderThread posts this to the UI thread with a bank balance. It finds textBalanceBank in
 * the loader's main activity and writes the account name with the formatted amount. A balance of
 * exactly 0.0 hides the view, including a value left at its default when nothing was read. Any
 * failure is logged as Acc683.
 */
package app.main;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SetBankBalanceRunnable implements Runnable
{
    public final BalanceLoaderThread loader;
    public final String label;
    public final double balance;

    public SetBankBalanceRunnable(BalanceLoaderThread loader, String label, double balance)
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
            TextView textBalanceBank = loader.activity.findViewById(R.id.textBalanceBank);
            textBalanceBank.setText(label + ": " + BillingUtils.formatAmount(balance, false));
            if (balance == 0.0)
            {
                textBalanceBank.setVisibility(View.GONE);
            } else
            {
                textBalanceBank.setVisibility(View.VISIBLE);
            }
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc683", error);
        }
    }
}
