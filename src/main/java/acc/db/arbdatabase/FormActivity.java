/*
 * Shared base of the form screens, made of thin wrappers over DbBaseDialog. Three entry points
 * start the wait dialog, setModified sets the change flag, and applyStyle lays out the main layout
 * for the running language.
 */
package acc.db.arbdatabase;

import android.app.Activity;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Base of the form screens (search lists, cards, vouchers): a DbBaseDialog with its wait dialog and
 * change tracking.
 */
public class FormActivity extends DbBaseDialog {

	/** True while the form's search list dialog is open (a back press closes it first). */
	public boolean dialogOpen = false;

	/**
	 * Disables view (the button that started the work) and shows the wait dialog when the form
	 * waits by default or force is set; closeDialogWait undoes both.
	 */
	public void openDialogWait(final View view, final int resId, final boolean force) {
		// The same call as showDialogWait with three arguments. Keep both, since screens use
		// either name.
		disableViewAndShowWait(view, resId, force);
	}

	public void showDialogWait(final View view, final int resId, final boolean force) {
		disableViewAndShowWait(view, resId, force);
	}

	public void showDialogWait(int resId) {
		// No view is disabled, and force is false, so the dialog shows only on forms that wait by
		// default.
		disableViewAndShowWait(null, resId, false);
	}

	public void setModified(boolean modified) {
		setChanged(modified);
	}

	/** Direction and text size of the form's main layout for the running language. */
	public void applyStyle(Activity activity) {
		try {
			View main = activity.findViewById(R.id.layout_main);
			// Screens without a layout_main view are left as they are.
			if (main != null) AppDatabase.applyDirection(activity, main);
		} catch (Exception e) {
			// A failure here is only logged, so a styling error never stops the screen from
			// opening.
			ArbGlobal.addError("DB041", e);
		}
	}
}
