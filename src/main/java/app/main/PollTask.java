/*
 * Poll step that counts calls in CustomerDisplay2.retryCount. While the service is available, it
 * refreshes the display and resets the count once the count passes 20, then schedules the next
 * poll one second later.
 */
package app.main;

import android.os.Handler;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;

public final class PollTask implements Runnable {
	
	@Override
	public void run() {
		try {
			CustomerDisplay2.retryCount++;
			if (CustomerDisplay2.serviceAvailable) {
				if (CustomerDisplay2.retryCount > 20) {
					CustomerDisplay2.retryCount = 0;
					CustomerDisplay2.refreshDisplay();
				}
				// The next poll is scheduled only while serviceAvailable holds; otherwise the
				// polling chain stops here.
				Handler handler = new Handler();
		        Timer timer = new Timer();
		        timer.schedule(new PollScheduler(handler), 1000);
			}			
		}
		catch (Exception c) {
    		ArbGlobal.addError("Acc692", c);
    	}
	}
}
