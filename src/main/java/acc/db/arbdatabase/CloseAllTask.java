/*
 * Runnable that asks AppDatabase.appRestarter to close everything when run.
 */
package acc.db.arbdatabase;

public final class CloseAllTask implements Runnable {
    @Override
    public void run() {
        AppDatabase.appRestarter.closeAll();
    }
}
