/*
 * Shows a loading progress indicator on the screen and starts a ReloadThread, which loads colour
 * choices for the stored text into the search dialog. The thread hides the progress indicator when
 * it is done.
 */
package acc.app.accapp;

import acc.db.arbdatabase.SearchDialog;

import com.taldavik.delivery.R;

public final class ReloadRunnable implements Runnable {
  public final PosBillScreen screen;
  public final String text;
  public final SearchDialog dialog;

  public ReloadRunnable(PosBillScreen screen, String itemName, String text, SearchDialog dialog) {
    this.screen = screen;
    this.text = text;
    this.dialog = dialog;
  }

  @Override
  public void run() {
    screen.showProgress(null, R.string.loading_please_wait, true);
    new ReloadThread(this).start();
  }
}
