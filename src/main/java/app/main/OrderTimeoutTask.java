/*
 * Each run posts its work to the given handler, which increments order.refreshCount. While
 * autoRefresh stays true, the work schedules a new one-second task with a fresh Handler, so the
 * ticking stops once the flag is cleared.
 */
package app.main;

import acc.app.accapp.PosOrder;
import acc.app.accapp.SettingsActivity;

import android.os.Handler;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

// Counts seconds while the order's refresh flag is set and calls
// onPrintStateChanged(false) once the configured time has passed.
public final class OrderTimeoutTask extends TimerTask
{
	public final PosOrder order;
	public final Handler handler;

	public OrderTimeoutTask(PosOrder order, Handler handler)
	{
		super();
		this.order = order;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					boolean autoRefresh = order.autoRefresh;
					if(!autoRefresh) { return; }
					int counter = ++order.refreshCount;
					// The comparison is strictly greater: with updateTime2 set to 30, the callback
					// fires on tick 31 and on every later tick.
					if(counter > SettingsActivity.updateTime2) { order.onPrintStateChanged(false); }
					// The flag is read again after the callback, so a change the callback makes
					// decides whether to reschedule.
					autoRefresh = order.autoRefresh;
					if(autoRefresh)
					{
						Handler locHandler2 = new Handler();
						new Timer().schedule(new OrderTimeoutTask(order, locHandler2), 1000L);
					}
				}
				catch(Exception ex) { ArbGlobal.addError("Acc270", ex); }
			}
		});
	}
}
