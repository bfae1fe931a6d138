/*
 * Posts a call to newRecord on the given editor, cast from SyncActivity2 to DbRecordEditor;
 * copyRecord uses it after a failure.
 */
package acc.db.arbdatabase;

import app.main.SyncActivity2;

public final class NewRecordRunnable implements Runnable {
        public final DbRecordEditor editor;

        public NewRecordRunnable(SyncActivity2 activity) {
            editor = (DbRecordEditor)activity;
        }

        public final void run() {
            editor.newRecord();
        }
    }
