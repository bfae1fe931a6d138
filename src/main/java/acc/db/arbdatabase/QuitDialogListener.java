/*
 * Dialog button listener that calls quit on the host editor whatever button was pressed, ignoring
 * the which value.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class QuitDialogListener implements DialogInterface.OnClickListener {
    public final DbRecordEditor host;

    public QuitDialogListener(DbRecordEditor host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.quit();
    }
}
