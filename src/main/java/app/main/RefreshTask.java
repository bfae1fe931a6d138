/*
 * A timer task that refreshes the rows of a RoleSystemScreen at an interval. Each run posts its
 * work to the handler's thread. If the screen is still started, that work refreshes the rows and
 * schedules a new RefreshTask on a new Timer after roleRefreshInterval * 100 milliseconds. The
 * chain stops as soon as started is false or a step throws, because no further task is scheduled
 * then.
 */
package app.main;

import acc.app.accapp.RoleSystemScreen;

import android.os.Handler;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

public final class RefreshTask extends TimerTask {

    public final RoleSystemScreen screen;
    public final Handler handler;

    public RefreshTask(RoleSystemScreen screen, Handler handler) {
        this.screen = screen;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                RefreshTask self = RefreshTask.this;
                try {
                    RoleSystemScreen active = self.screen;
                    // Once the screen is no longer started, returning here ends the chain of
                    // refreshes.
                    if (!active.started) return;
                    RoleSystemScreen.refreshRows(active);
                    // schedule the next refresh on a fresh handler
                    RoleSystemScreen next = self.screen;
                    // A Handler created here is bound to the looper of the thread running this
                    // code, so the next task posts back to that same thread.
                    Handler nextHandler = new Handler();
                    new Timer().schedule(new RefreshTask(next, nextHandler),
                            acc.app.accapp.SettingsActivity.roleRefreshInterval * 100);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1201", e);
                }
            }
        };
        // TimerTask.run executes on the Timer's background thread, so the screen work is handed to
        // the handler's thread instead.
        handler.post(task);
    }
}
