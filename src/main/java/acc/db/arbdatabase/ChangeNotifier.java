/*
 * Counts change reports, logs each one, and makes the card screen that is open now refresh its
 * form.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Told when a screen changed records that an open card may show (a bill moved to the recycle bin
 * …): the card shown now refreshes its state.
 */
public final class ChangeNotifier {
	public static int changeCount = 0;

	public static void notifyChanged(String what) {
		changeCount++;
		ArbGlobal.addMes("changed: " + what);
		// The card is the static DbRecordEditor.current. With none registered, or with one that is
		// finishing, only the count and the log change.
		DbRecordEditor card = DbRecordEditor.current;
		if (card != null && !card.isFinishing()) card.refreshForm();
	}
}
