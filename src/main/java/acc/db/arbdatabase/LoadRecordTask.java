/*
 * Worker thread of a card screen. It loads one record by GUID and list index, and it always hands
 * closing the wait dialog back to the UI thread.
 */
package acc.db.arbdatabase;

/**
 * Loads the picked record of a card off the UI thread (loadRecordFromId falls back to a blank card
 * on error) and then closes the wait dialog.
 */
public final class LoadRecordTask extends Thread {
    public final DbRecordEditor owner;
    public final String guid;
    public final int index;

    public LoadRecordTask(DbRecordEditor owner, String guid, int index) {
        this.owner = owner;
        this.guid = guid;
        this.index = index;
    }

    @Override
    public void run() {
        // With finally, the wait dialog closes even when the load throws, so the screen never
        // stays blocked.
        try {
            owner.loadRecordFromId(index, guid);
        } finally {
            // Dialog views may only be touched on the UI thread, so the close is posted, not run
            // here.
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    owner.closeDialogWait(null);
                }
            });
        }
    }
}
