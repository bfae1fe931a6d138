/*
 * Runs loadSizeChoices on its own thread. Whether that succeeds or throws, the finally block hides
 * the progress indicator and resets the screen's isSizeLookupBusy flag.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class ProcessLoadThread extends Thread {
  public final ProcessLoadRunnable outer;

  public ProcessLoadThread(ProcessLoadRunnable outer) {
    this.outer = outer;
  }

  @Override
  public void run() {
    try {
      outer.screen.loadSizeChoices(outer.text, outer.dialog);
    } catch (Exception error) {
      ArbGlobal.addError("Acc713", error);
    } finally {
      outer.screen.hideProgress(null, true);
      outer.screen.isSizeLookupBusy = false;
    }
  }
}
