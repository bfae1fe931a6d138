/*
 * Button click handler that dismisses the given TitledDialog and does nothing else.
 */
package app.main;

import acc.db.arbdatabase.TitledDialog;

import android.view.View;

public final class ServerInfoDismissListener implements View.OnClickListener {
	public final TitledDialog dialog;

	public ServerInfoDismissListener(TitledDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
