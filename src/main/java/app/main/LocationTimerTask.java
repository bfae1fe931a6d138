/*
 * Fires on the Timer's background thread and posts a SaveLocationRunnable to the handler, so the
 * activity's location work runs on the handler's thread.
 */
package app.main;

import android.os.Handler;

import java.util.TimerTask;

public final class LocationTimerTask extends TimerTask {
    public final Handler handler;
    public final MainActivity activity;

    public LocationTimerTask(MainActivity _activity, Handler _handler) {
        activity = _activity;
        handler = _handler;
    }

    @Override
    public void run() {
        handler.post(new SaveLocationRunnable(this));
    }
}
