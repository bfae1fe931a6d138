/*
 * Cancels the dialog whose button was pressed; deleteRecord uses it for its Cancel button.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	public final void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}
}
