/*
 * Runs an account balance query off the UI thread and then shows "title: amount" in a TextView,
 * centered and visible. The thread must be started with start(); calling run() directly would run
 * the query on the caller's thread. The view update is posted through runOnUiThread because views
 * may only be changed on that thread. A failure in either stage is logged with its own code and
 * leaves the view unchanged.
 */
package app.main;

import acc.db.arbdatabase.AccountQueries;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class TotalTextLoader extends Thread
{
	public TotalTextLoader(BillBaseActivity a, String sql, String param, TextView textView, String title)
	{
		activity = a;
		sqlText = sql;
		parameter = param;
		textViewItem = textView;
		textTitle = title;
	}

	public final BillBaseActivity activity;
	public final String sqlText;
	public final String parameter;
	public final TextView textViewItem;
	public final String textTitle;

	@Override
	public void run()
	{
		try
		{
			// The query runs on this worker thread, and accTotalDebit is final so the posted
			// Runnable can read it.
			final double accTotalDebit = AccountQueries.getAccountBalance(sqlText, parameter, false);
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						textViewItem.setText(textTitle + ": " + BillingUtils.formatAmount(accTotalDebit, true));
						textViewItem.setVisibility(View.VISIBLE);
						textViewItem.setGravity(Gravity.CENTER);
					}
					catch (Exception ex)
					{
						ArbGlobal.addError("Acc856", ex);
					}
				}
			});
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc857", ex);
		}
	}
}
