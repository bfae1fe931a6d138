/*
 * Button click handler that calls AppContext.instance.refreshServer and then dismisses the given
 * dialog, in that order.
 */
package app.main;

import acc.db.arbdatabase.TitledDialog;

import android.view.View;

public final class ServerRefreshListener implements View.OnClickListener {
	public final TitledDialog dialog;

	public ServerRefreshListener(TitledDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		AppContext.instance.refreshServer();
		dialog.dismiss();
	}
}
