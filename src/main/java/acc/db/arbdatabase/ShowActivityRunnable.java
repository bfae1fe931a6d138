/*
 * Posted to the UI thread by ConnectThread after a successful connection, it opens the thread's
 * target screen with its menu items and logs any failure as DB351.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

public final class ShowActivityRunnable implements Runnable {
    public final ConnectThread connectThread;

    public ShowActivityRunnable(ConnectThread connectThread) {
        this.connectThread = connectThread;
    }

    @Override
    public final void run() {
        try {
            connectThread.appContext.showActivity(connectThread.targetClass, connectThread.items);
        }catch (Exception e) {
            ArbGlobal.addError("DB351", e);
        }
    }
}
