/*
 * Runs on a Timer thread and posts CustomerDisplay2.refreshDisplay to the given Handler, so the
 * refresh happens on that handler's thread, not the timer's.
 */
package app.main;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Shows the customer display's text again on the handler's thread once the display service has
 * settled after connecting.
 */
public final class DisplayTimerTask extends TimerTask {
    public final Handler handler;

    public DisplayTimerTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CustomerDisplay2.refreshDisplay();
            }
        });
    }
}
