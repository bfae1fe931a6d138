/*
 * Writes the expenses account name and formatted balance into textBalanceExpenses of the loader's
 * main activity, after BalanceLoaderThread posts it to the UI thread. A balance of exactly 0.0
 * removes the view from the layout with GONE, and any other value makes it visible. Errors are
 * logged as Acc683.
 */
package app.main;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SetExpensesBalanceRunnable implements Runnable
{
    public final BalanceLoaderThread loader;
    public final String label;
    public final double balance;

    public SetExpensesBalanceRunnable(BalanceLoaderThread loader, String label, double balance)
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
            TextView textBalanceExpenses = loader.activity.findViewById(R.id.textBalanceExpenses);
            textBalanceExpenses.setText(label + ": " + BillingUtils.formatAmount(balance, false));
            if (balance == 0.0)
            {
                textBalanceExpenses.setVisibility(View.GONE);
            } else
            {
                textBalanceExpenses.setVisibility(View.VISIBLE);
            }
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc683", error);
        }
    }
}
