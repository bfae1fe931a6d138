/*
 * Dialog click handler that ignores which button was pressed and makes the settings screen finish
 * and apply its settings.
 */
package app.main;

import android.content.DialogInterface;

import acc.app.accapp.SettingsActivity;

public final class RefreshClickListener implements DialogInterface.OnClickListener {

	public final SettingsActivity owner;

	public RefreshClickListener(SettingsActivity owner) {

		this.owner = owner;
	}

	@Override public final void onClick(DialogInterface dialog, int select) {
			
		owner.finishAndApplySettings();
	}
}
