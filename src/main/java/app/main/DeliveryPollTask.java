package app.main;

import acc.db.arbdatabase.AppSettings;
import acc.app.accapp.MapDelivery;

import android.os.Handler;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot TimerTask that runs a tick on the handler's thread. While tracking, it schedules a new
 * task one second later, so the ticks keep repeating until isTracking is false.
 */
public final class DeliveryPollTask extends TimerTask
{
  public DeliveryPollTask(MapDelivery delivery, Handler handler) {
    this.delivery = delivery;
    this.handler = handler;
  }
  
  public final MapDelivery delivery;
  public final Handler handler;
  
  @Override
  public final void run()
  {
    Runnable localRunnable = new Runnable()
    {
      @Override
      public final void run()
      {
        DeliveryPollTask localTask = DeliveryPollTask.this;
        try
        {
          MapDelivery localDelivery = localTask.delivery;
          if (localDelivery.timerEnabled)
          {
            // pendingReload counts seconds. With mapRefreshSeconds 5, the count reaches 6, the map
            // refreshes, and the count restarts, so one refresh every six ticks.
            if (++localDelivery.pendingReload > AppSettings.mapRefreshSeconds)
            {
              localDelivery.pendingReload = 0;
              // A new bill waiting reloads the list (and sounds).
              try
              {
                MapDelivery.notifyNewBills(localDelivery);
              }
              catch (Exception e)
              {
                ArbGlobal.addError("Acc270", e);
              }
            }
            // Schedules the next tick one second later while tracking is on
            MapDelivery localDelivery2 = localTask.delivery;
            if (localDelivery2.timerEnabled)
            {
              // new Handler() binds to the looper of the thread running this tick, which is the
              // posting handler's thread.
              Handler localHandler = new Handler();
              new Timer().schedule(new DeliveryPollTask(localDelivery2, localHandler), 1000L);
            }
          }
        }
        catch (Exception e)
        {
          ArbGlobal.addError("Acc270", e);
        }
      }
    };
    handler.post(localRunnable);
  }
}
