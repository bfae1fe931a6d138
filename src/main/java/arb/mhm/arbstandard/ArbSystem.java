/*
 * Small system helpers for reading the app's version name and for copying text to the clipboard
 * with a confirmation toast.
 */
package arb.mhm.arbstandard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ArbSystem {

	public static String getVersionName(Context pContext) {
		return ArbGlobal.getVersionName(pContext);
	}

	public static void copyToClipboard(Context pContext, String pText) {
		try {
			ClipboardManager clipboard = (ClipboardManager) pContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// This replaces whatever the clipboard held. The toast shows only after the copy
			// succeeds, and any failure is logged instead.
			clipboard.setPrimaryClip(ClipData.newPlainText("text", pText));
			ArbGlobal.showMes(pContext, R.string.arb_mes_copy_to_clipboard);
		} catch (Exception e) {
			ArbGlobal.addError("ArbSystem001", e);
		}
	}
}
