/*
 * Dialog click handler that sets the Latin-name option to the opposite of the value it was built
 * with and derives the right-language flag from the last run mode. It saves both options and then
 * has the settings screen finish and apply them.
 */
package app.main;

import android.content.DialogInterface;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppOptions;

import arb.mhm.arbstandard.ArbGlobal;

public final class LatinNameToggleListener implements android.content.DialogInterface.OnClickListener {
	
	public final boolean isLatinName;
	public final SettingsActivity owner;

	public LatinNameToggleListener(SettingsActivity owner, boolean isLatinName) {
		
		this.owner = owner;
		this.isLatinName = isLatinName;
	}

	@Override public final void onClick(DialogInterface dialog, int select) {
	
		try {
			AppOptions.isUseLatinName = !isLatinName;
			
			// isUseRightLang is true only when lastRunMode is 1; any other mode clears it.
			if (AppOptions.lastRunMode == 1) {
				AppOptions.isUseRightLang = true;
			} else {
				AppOptions.isUseRightLang = false;
			}
			
			AppOptions.setBoolOption("isUseLatinName", AppOptions.isUseLatinName);
			AppOptions.setBoolOption("isUseRightLang", AppOptions.isUseRightLang);

			owner.finishAndApplySettings();
		} catch (Exception e) {
			ArbGlobal.addError("Acc351", e);
		}
	}
}
