/*
 * Carries the favourite check back onto the UI thread and opens the add-or-remove question for
 * that button's index.
 */
package acc.db.arbdatabase;

//***** Fav Show Runnable
public final class FavShowRunnable implements Runnable {
	
	public final FavCheckThread thread;
	public final boolean keep;
	
	public FavShowRunnable(FavCheckThread thr, boolean keepData) {
		
		thread = thr;
		keep = keepData;
	}

	@Override
	public void run() {

		thread.activity.showQuestionFav(keep, thread.buttonIndex);
	}
}
