package acc.db.arbdatabase;

import android.content.DialogInterface;

/** Dialog click listener that does nothing. */
public final class NoOpClickListener3 implements DialogInterface.OnClickListener {
	/**
	 * Both arguments are ignored; any button click triggers nothing here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
