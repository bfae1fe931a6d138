/*
 * Shows a loading progress indicator on the screen and starts a ProcessLoadThread, which loads
 * size choices for the stored text into the search dialog. The thread hides the progress indicator
 * once it finishes.
 */
package acc.app.accapp;

import acc.db.arbdatabase.SearchDialog;

import com.taldavik.delivery.R;

public final class ProcessLoadRunnable implements Runnable {
  public final PosBillScreen screen;
  public final String text;
  public final SearchDialog dialog;

  public ProcessLoadRunnable(PosBillScreen screen, String itemName, String text, SearchDialog dialog) {
    this.screen = screen;
    this.text = text;
    this.dialog = dialog;
  }

  @Override
  public void run() {
    screen.showProgress(null, R.string.loading_please_wait, true);
    new ProcessLoadThread(this).start();
  }
}
