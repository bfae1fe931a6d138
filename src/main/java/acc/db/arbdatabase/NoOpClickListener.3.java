package acc.db.arbdatabase;

import android.content.DialogInterface;

/**
 * Button listener that does nothing; the dialog still closes on click.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
