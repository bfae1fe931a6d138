/*
 * One tick of the display refresh chain: the Timer thread runs this task, which posts to the
 * handler so the screen is updated on that handler's thread, then schedules a fresh task 15 s
 * later.
 */
package app.main;

import android.os.Handler;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

public final class ScreenRefreshTask extends TimerTask {

    public final PosCustomerScreen screen;
    public final Handler handler;

    public ScreenRefreshTask(final PosCustomerScreen screen, final Handler handler) {
        this.screen = screen;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Runnable tt = new Runnable() {
            @Override
            public void run() {
                try {
                    // Returning here schedules no new task, so dismiss ends the chain.
                    if (!screen.visible)
                        return;

                    if (screen.cycling)
                        screen.showNextMaterial();

                    Handler handler = new Handler();
                    new Timer().schedule(new ScreenRefreshTask(screen, handler), 15000);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1197", e);
                }
            }
        };

        this.handler.post(tt);
    }
}
