/*
 * Dialog click listener that ignores every click, whichever button was pressed.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class NoOpClickListener4 implements DialogInterface.OnClickListener {
    @Override public final void onClick(DialogInterface dialog, int which) {
        // intentional no-op
    }
}
