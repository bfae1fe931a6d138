/*
 * Calls onPrepareReport on the JournalEntryEdit it was built with whenever it is run.
 */
package app.main;

public final class CloseRunnable implements Runnable {

    public final JournalEntryEdit owner;

    public CloseRunnable(JournalEntryEdit owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.onPrepareReport();
    }
}
