/*
 * Dialog button handler that starts a PasswordCheckThread for its screen and input, so the
 * connection and lookup run off the thread that delivers the click, whichever button is pressed.
 */
package acc.app.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbEditText;

public final class PasswordClickListener implements DialogInterface.OnClickListener {
  public final PosBillScreen screen;
  public final ArbEditText input;

  public PasswordClickListener(PosBillScreen screen, ArbEditText input) {
    this.screen = screen;
    this.input = input;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    new PasswordCheckThread(this).start();
  }
}
