/*
 * Wraps a button and a text in a Runnable that sets the text when run, logging any exception
 * instead of throwing it.
 */
package app.main;

import acc.db.arbdatabase.ArbDbButton;

import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

public final class SetButtonTextTask implements Runnable {
  public final Button button;
  public final String text;

  public SetButtonTextTask(ArbDbButton btn, String txt) {
    button = btn;
    text = txt;
  }

  @Override
  public void run() {
	  try{
	    button.setText(text);
	  }catch (Exception ex) {
			ArbGlobal.addError("Acc790", ex);
      }
  }
}
