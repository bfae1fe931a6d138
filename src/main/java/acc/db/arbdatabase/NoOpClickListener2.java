package acc.db.arbdatabase;

import android.content.DialogInterface;

/**
 * A dialog click listener with an empty body, so clicks run no code.
 */
public final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
