package arb.mhm.arbstandard;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a file through the apps that take it.
 */
public class ArbShare {

	/**
	 * pInfo is either the file's extension (".zip"), which gives the type the file is sent as, or
	 * a text sent with the file.
	 */
	private static Intent makeIntent(Context pContext, File pFile, String pInfo) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String type = null;
		if (pInfo != null && pInfo.startsWith(".")) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(pInfo.substring(1).toLowerCase());
		} else if (pInfo != null && !pInfo.equals("")) {
			intent.putExtra(Intent.EXTRA_TEXT, pInfo);
		}
		intent.setType(type == null ? "*/*" : type);
		// The file is handed over by a content address of the app's file provider, which the grant flag lets the receiver read.
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(pContext, pContext.getPackageName() + ".fileprovider", pFile));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	public static void shareFile(Context pContext, File pFile, String pInfo) {
		try {
			Intent chooser = Intent.createChooser(makeIntent(pContext, pFile, pInfo), pContext.getString(R.string.arb_share));
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pContext.startActivity(chooser);
		} catch (Exception e) {
			ArbGlobal.addError("ArbShare001", e);
		}
	}

	/**
	 * Sends the file by WhatsApp, to pNumber when one is given.
	 */
	public static void shareWhatsapp(Context pContext, File pFile, String pText, String pNumber) {
		try {
			Intent intent = makeIntent(pContext, pFile, pText);
			intent.setPackage("com.whatsapp");
			if (pNumber != null && !pNumber.trim().equals("")) {
				intent.putExtra("jid", pNumber.replace("+", "").replace(" ", "") + "@s.whatsapp.net");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pContext.startActivity(intent);
		} catch (Exception e) {
			ArbGlobal.addError("ArbShare002", e);
			shareFile(pContext, pFile, pText);
		}
	}
}
