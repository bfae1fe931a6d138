/*
 * Runnable that passes a row and a name to the owner field's guidListener, but only when the
 * field's guidPending flag is already set. A run that finds it clear sets it and returns without
 * notifying anyone.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

public final class GuardedRunnable implements Runnable {
    public final DbSearchField owner;
    public final RowData entry;
    public final String name;

    public GuardedRunnable(DbSearchField owner, RowData entry, String name) {
        this.owner = owner;
        this.entry = entry;
        this.name = name;
    }

    @Override
    public final void run() {
        DbSearchField field = owner;
        // Any exception, such as one from a null guidListener, is logged as DB195.
        try {
            // the first run only sets the flag; later runs forward the result
            boolean publishSearchResult = true;
            if (!field.guidPending) {
                field.guidPending = true;
                publishSearchResult = false;
            }
            if (!publishSearchResult) {
                return;
            }
            field.guidListener.onGuidChanged(entry, name);
        } catch (Exception e) {
            ArbGlobal.addError("DB195", e);
        }
    }
}
