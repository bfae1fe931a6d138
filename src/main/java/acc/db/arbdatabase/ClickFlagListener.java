/*
 * A dialog button listener that sets the shared AppDatabase.clickFlags.confirmed flag to true,
 * whichever button was pressed.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class ClickFlagListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface d, int which) {
        AppDatabase.clickFlags.confirmed = true;
    }
}
