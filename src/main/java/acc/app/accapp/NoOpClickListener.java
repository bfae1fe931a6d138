package acc.app.accapp;

import android.content.DialogInterface;

/**
 * Neutral button handler; the dialog closes without any further action.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
