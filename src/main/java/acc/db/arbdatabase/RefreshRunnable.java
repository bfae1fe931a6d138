/*
 * Runs on the UI thread for DelayedRefreshThread, reopening database management with that thread's
 * selection string and false as the first argument.
 */
package acc.db.arbdatabase;

public final class RefreshRunnable implements Runnable {
    public final DelayedRefreshThread delayedRefreshThread;

    public RefreshRunnable(DelayedRefreshThread delayedRefreshThread) {
        this.delayedRefreshThread = delayedRefreshThread;
    }

    @Override
    public final void run() {
        delayedRefreshThread.appContext.showDatabaseManagement(false, delayedRefreshThread.selection);
    }
}
