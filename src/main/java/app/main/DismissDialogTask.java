/*
 * Runnable that closes a TitledDialog through cancel, does nothing when the dialog is no longer
 * showing, and logs any failure as Acc503 instead of throwing it.
 */
package app.main;

import acc.db.arbdatabase.TitledDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class DismissDialogTask
  implements Runnable
{
  public final TitledDialog dialog;
  
  public DismissDialogTask(TitledDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final void run()
  {
    try
    {
      if (dialog.isShowing()) {
        dialog.cancel();
      }
    }
    catch (Exception localException)
    {
      ArbGlobal.addError("Acc503", localException);
    }
  }
}
