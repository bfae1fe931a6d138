/*
 * Adds message dialogs and typed readers of the start intent's extras to the library's base
 * activity. Every reader goes through extra, so a missing intent, bundle or key gives the same
 * default.
 */
package acc.db.arbdatabase;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import arb.mhm.arbstandard.ArbGlobal;

/** Root of the app's activities, on the base library's activity. */
public class BaseActivity extends arb.mhm.arbactivity.ArbBaseActivity {

	/** A message resource followed by a detail text (an error message …). */
	public void showMesDialog(int resId, String detail) {
		// A null or empty detail adds no second line.
		showMesDialog(getString(resId) + (detail == null || detail.equals("") ? "" : "\n" + detail));
	}

	/** The message of an error. */
	public void showMesDialog(Exception e) {
		// The error is logged before its text is shown. Without a message, the exception's
		// toString is shown instead.
		ArbGlobal.addError("DB001", e);
		showMesDialog(e.getMessage() == null ? e.toString() : e.getMessage());
	}

	/** A message under a title, with OK. */
	public void showMesDialog(final String title, final String message) {
		// Posted to the UI thread so it can be called from background work. A failure to show the
		// dialog is only logged.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(BaseActivity.this).setTitle(title).setMessage(message)
							.setPositiveButton(android.R.string.ok, null).show();
				} catch (Exception e) {
					ArbGlobal.addError("DB002", e);
				}
			}
		});
	}

	// The extras the screen was started with ("" / false / 0 / the all-zero GUID when absent).
	private Object extra(String key) {
		Intent intent = getIntent();
		Bundle extras = intent != null ? intent.getExtras() : null;
		return extras != null ? extras.get(key) : null;
	}

	public String getExtrasStr(String key) {
		Object v = extra(key);
		return v == null ? "" : v.toString();
	}

	public String getExtrasGUID(String key) {
		String v = getExtrasStr(key);
		// An empty or absent extra gives the all-zero GUID rather than "".
		return v.equals("") ? "00000000-0000-0000-0000-000000000000" : v;
	}

	public boolean getExtrasBool(String key) {
		Object v = extra(key);
		if (v instanceof Boolean) return (Boolean) v;
		// A Boolean extra is used as it is. Otherwise only "1" and "true" in any letter case count
		// as true, so "yes" reads as false.
		return v != null && (v.toString().equals("1") || v.toString().equalsIgnoreCase("true"));
	}

	public int getExtrasInt(String key) {
		Object v = extra(key);
		// Numeric extras are truncated by intValue; for example, a double 7.9 gives 7.
		if (v instanceof Number) return ((Number) v).intValue();
		try {
			// Text is trimmed and then parsed: " 7 " gives 7, while "7.5" or non-digits give 0.
			return v == null ? 0 : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
