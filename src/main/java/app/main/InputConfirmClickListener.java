package app.main;

import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.TitledDialog;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Confirm button of an input dialog. It passes the edit text's string to the owning
 * CustomerInfoDialog and then closes the input dialog.
 */
public final class InputConfirmClickListener implements View.OnClickListener
{
  public InputConfirmClickListener(CustomerInfoDialog owner, ArbDBEditText editText, TitledDialog dialog)
  {
    this.owner = owner;
    this.editText = editText;this.dialog = dialog;
  }
  
  public final CustomerInfoDialog owner;
  public final ArbDBEditText editText;
  public final TitledDialog dialog;
  
  @Override
  public final void onClick(View view)
  {
    try
    {
      owner.markVisited(editText.getStr());
      // Runs only after markVisited returns. If markVisited throws, the dialog stays open and the
      // error is logged.
      dialog.dismiss();
    }
    catch (Exception e)
    {
      ArbGlobal.addError("Acc754", e);
    }
  }
}
