/*
 * Dialog button handler that, whichever button is pressed, asks the shared application context to
 * close everything.
 */
package acc.app.accapp;

import app.main.AppContext;

import android.content.DialogInterface;

public final class CloseAllClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    AppContext.instance.closeAll();
  }
}
