/*
 * When run, sets the search field's guidPending flag to true; running it again changes nothing.
 */
package acc.db.arbdatabase;

public final class MarkReadyTask implements Runnable {
    public final DbSearchField field;

    public MarkReadyTask(DbSearchField field) {
        this.field = field;
    }

    @Override
    public void run() {
        if (!field.guidPending) {
            field.guidPending = true;
        }
    }
}
