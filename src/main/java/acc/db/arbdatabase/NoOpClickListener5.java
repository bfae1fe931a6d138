/*
 * Dialog click listener whose onClick ignores both the dialog and the button id.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class NoOpClickListener5 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        //do nothing
    }
}
