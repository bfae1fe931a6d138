/*
 * Hands a connect thread's guid, name and record class to its search field's startRecordActivity,
 * logging any exception through ArbGlobal instead of letting it propagate.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

public final class ConnectRunnable implements Runnable {
    public final ConnectThread thread;

    public ConnectRunnable(ConnectThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        try {
            DbSearchField handler = thread.handler;
            handler.startRecordActivity(thread.guid, thread.name, thread.recordClass);
        } catch (Exception e) {
            ArbGlobal.addError("DB358", e);
        }
    }
}
