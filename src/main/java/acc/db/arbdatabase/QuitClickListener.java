/*
 * Dialog button handler that calls quit on its editor, whichever button was pressed.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class QuitClickListener implements DialogInterface.OnClickListener {
  public final DbRecordEditor owner;

  public QuitClickListener(DbRecordEditor owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.owner.quit();
  }
}
