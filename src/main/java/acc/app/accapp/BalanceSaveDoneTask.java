/*
 * UI-thread follow-up to a balance save: refreshes the thread's saved row in the list only when
 * reloadAfter is set.
 */
package acc.app.accapp;

public final class BalanceSaveDoneTask implements Runnable {
    public final BalanceSaveThread thread;

    public BalanceSaveDoneTask(BalanceSaveThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        if (thread.reloadAfter) {
            thread.list.refreshRow(thread.rowIndex);
        }
    }
}
