package acc.db.arbdatabase;

import android.content.DialogInterface;

/**
 * A dialog click listener that does nothing; DemoDbDialog uses it for its Cancel button.
 */
public final class DemoDialogCancelListener implements DialogInterface.OnClickListener {
    public DemoDialogCancelListener() {

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
