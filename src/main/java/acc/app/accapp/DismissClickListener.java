/*
 * Closes the given TitledDialog when the attached view is clicked, and logs any exception from
 * dismiss under code Acc754 instead of letting it escape.
 */
package acc.app.accapp;

import acc.db.arbdatabase.TitledDialog;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DismissClickListener implements android.view.View.OnClickListener {
	public final TitledDialog dialog;
	public DismissClickListener(TitledDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		try {
			dialog.dismiss();
    	} catch(Exception e) {
    		ArbGlobal.addError("Acc754", e);
    	}
	}
}
