/*
 * Runs loadColorChoices on its own thread. Whether that succeeds or throws, the finally block
 * hides the progress indicator and resets the screen's isColorLookupBusy flag.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class ReloadThread extends Thread {
  public final ReloadRunnable outer;

  public ReloadThread(ReloadRunnable outer) {
    this.outer = outer;
  }

  @Override
  public void run() {
    try {
      outer.screen.loadColorChoices(outer.text, outer.dialog);
    } catch (Exception error) {
      ArbGlobal.addError("Acc713", error);
    } finally {
      outer.screen.hideProgress(null, true);
      outer.screen.isColorLookupBusy = false;
    }
  }
}
