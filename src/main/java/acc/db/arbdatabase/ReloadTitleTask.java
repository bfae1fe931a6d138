/*
 * Runnable posted to the UI thread that asks the main activity to reload its title.
 */
package acc.db.arbdatabase;

public final class ReloadTitleTask implements Runnable {

    @Override
    public void run() {
        AppUtil.mainActivity.reloadTitle();
    }
}
