/*
 * Posted by setIndexNotEvent to run 300 ms later; it re-enables the spinner's events, tagged 2, if
 * they are still suppressed.
 */
package acc.db.arbdatabase;

public final class EnableEventRunnable implements Runnable {
    public final DatabaseSpinner spinner;

    public EnableEventRunnable(DatabaseSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void run() {
        this.spinner.reenableEvents(2);
    }
}
