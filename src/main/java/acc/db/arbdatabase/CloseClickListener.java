/*
 * A dialog button handler that ignores which button was pressed and starts a save on its
 * DbRecordEditor with fixed arguments.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class CloseClickListener implements DialogInterface.OnClickListener {

    public final DbRecordEditor owner;

    public CloseClickListener(DbRecordEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.startSave(null, false, false, true);
    }
}
