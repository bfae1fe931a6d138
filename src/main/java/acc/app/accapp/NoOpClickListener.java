package acc.app.accapp;

import android.content.DialogInterface;

/**
 * Neutral or cancel button handler; the dialog dismisses itself after the press, without any
 * further action.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel button - do nothing
	}
}
