/*
 * Runs off the UI thread to count the Fav rows for the long-pressed button's key and the current
 * user, then hands the result to FavShowRunnable on the UI thread.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

//***** Fav Button Thread
public final class FavCheckThread extends Thread {

	public final PartButtonActivity activity;
	public final int buttonIndex;

	public FavCheckThread(PartButtonActivity act, int index) {
		activity = act;
		buttonIndex = index;
	}

	@Override
	public void run() {

		String sql;
		
		try {

			sql = "ButGUID = '" + activity.buttons[buttonIndex].key + "' and UserGUID = '" + AppDatabase.userGuid
					+ "'";
			int count = AppDatabase.getDatabase().getCount("Fav", sql);

			final boolean keep;
			
			// Any matching row means the button is already a favourite, so the question that
			// follows offers removal.
			keep = count > 0;

			activity.runOnUiThread(new FavShowRunnable(this, keep));
			

		} catch (Exception ex) {
			ArbGlobal.addError("DB385", ex);
		}
	}
}
