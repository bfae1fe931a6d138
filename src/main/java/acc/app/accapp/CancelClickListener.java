/*
 * Cancels the dialog whose button was clicked, whichever button it was.
 */
package acc.app.accapp;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
  
}
