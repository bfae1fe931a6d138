/*
 * Timer task that, each time it fires, posts a new PollTask to the stored Handler, so the poll
 * runs on that handler's thread.
 */
package app.main;

import android.os.Handler;

import java.util.TimerTask;

public final class PollScheduler extends TimerTask {

	public final Handler handler;
	
	public PollScheduler(Handler handler) {		
		this.handler = handler;
	}

	@Override
	public void run() {
		PollTask poll = new PollTask();
		handler.post(poll);
	}
}
