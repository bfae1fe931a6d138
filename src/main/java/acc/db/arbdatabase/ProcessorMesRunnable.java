/*
 * Wraps AppDatabase.appState.showProcessorMes() in a Runnable so the call can be posted to run
 * later.
 */
package acc.db.arbdatabase;

public final class ProcessorMesRunnable implements Runnable {
    @Override
    public final void run() {
        AppDatabase.appState.showProcessorMes();
    }
}
