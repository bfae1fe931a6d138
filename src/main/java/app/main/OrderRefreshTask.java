/*
 * A one-shot TimerTask that posts to its Handler's thread, increments orderScreen.state, and calls
 * restartScreen once state exceeds timerScreenSaver * 10. It then schedules a new task one second
 * later, and the chain stops when enableOrder is false.
 */
package app.main;

import acc.app.accapp.SettingsActivity;

import android.os.Handler;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

public final class OrderRefreshTask extends TimerTask {

    public final CustomerDisplay orderScreen;
    public final Handler handler;

    public OrderRefreshTask(CustomerDisplay orderScreen, Handler handler){
        super();
        this.orderScreen = orderScreen;
        this.handler = handler;
    }

    @Override
    public void run() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!orderScreen.enableOrder) {
                        ArbGlobal.addMes("Exit isEnableOrder: False");
                        return;
                    }
                    orderScreen.state++;
                    // For example, a timerScreenSaver of 3 gives a limit of 30, so restartScreen
                    // runs once state reaches 31.
                    if (orderScreen.state > (SettingsActivity.timerScreenSaver*10)) {
                        orderScreen.restartScreen();
                    }
                    // This Handler binds to the current thread, the one the previous handler
                    // posted to, so the next tick runs there too.
                    final Handler handler = new Handler();
                    new Timer().schedule(new OrderRefreshTask(orderScreen, handler), 1000);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc696", e);
                }
            }
        };
        handler.post(runnable);
    }
}
