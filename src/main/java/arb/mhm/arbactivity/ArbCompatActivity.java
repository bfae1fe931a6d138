/*
 * Gives every library screen a way to show ArbGlobal's collected diagnostics in a scrolling
 * dialog. It also provides a long-press listener that opens this dialog.
 */
package arb.mhm.arbactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

/**
 * Base of the library's screens.
 */
public class ArbCompatActivity extends Activity {

	/**
	 * Shows what ArbGlobal kept: the errors, then the messages, the processes and the SQL.
	 */
	public void showMessageDialog() {
		try {
			TextView text = new TextView(this);
			text.setTextIsSelectable(true);
			// The text is selectable so the diagnostics can be copied out.
			text.setText("Error:\n" + ArbGlobal.messageError + "\nMessage:\n" + ArbGlobal.messageMain
					+ "\nProcess:\n" + ArbGlobal.getProcess() + "\nSQL:\n" + ArbGlobal.getSQL());
			ScrollView scroll = new ScrollView(this);
			scroll.addView(text);
			new AlertDialog.Builder(this).setView(scroll).setPositiveButton(R.string.arb_ok, null).show();
		} catch (Exception e) {
			// If building the dialog fails, the failure is itself recorded in ArbGlobal and not
			// thrown.
			ArbGlobal.addError("ArbCompatActivity001", e);
		}
	}

	/** A long press that opens the message dialog. */
	public class show_mes_dialog implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			showMessageDialog();
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}
}
