/*
 * Builds view, send and share intents for links, store pages, mail and WhatsApp chats, and fetches
 * web text with HttpURLConnection. Every starter adds FLAG_ACTIVITY_NEW_TASK so a non-activity
 * context can launch it. Each starter catches its failures into ArbGlobal's error log instead of
 * throwing. getHtmlsURL differs: it blocks, and its failures go only to the message log with an
 * empty answer.
 */
package arb.mhm.arbstandard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Links, shares and small web requests.
 */
public class ArbInternet {

	private static void startView(Context pContext, Uri pUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, pUri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(intent);
	}

	public static void openURL(Context pContext, String pUrl) {
		try {
			String url = pUrl.trim();
			if (!url.contains(":")) {
				url = "http://" + url;
			}
			startView(pContext, Uri.parse(url));
		} catch (Exception e) {
			ArbGlobal.addError("ArbInternet001", e);
		}
	}

	public static void openYoutube(Context pContext, String pUrl) {
		openURL(pContext, pUrl);
	}

	/** Opens the app's page in the store (market link, web link when no store is installed). */
	public static void openApp(Context pContext, String pPackageName) {
		try {
			startView(pContext, Uri.parse("market://details?id=" + pPackageName));
		} catch (ActivityNotFoundException e) {
			openURL(pContext, "https://play.google.com/store/apps/details?id=" + pPackageName);
		} catch (Exception e) {
			ArbGlobal.addError("ArbInternet002", e);
		}
	}

	/** Opens this app's store page so the user can rate it. */
	public static void reatingApp(Context pContext) {
		openApp(pContext, pContext.getPackageName());
	}

	public static void openWhatsApp(Context pContext, String pNumber) {
		// Only plus signs and spaces are removed: +966 50 123 becomes 96650123. Dashes or brackets
		// stay in the link.
		openURL(pContext, "https://wa.me/" + pNumber.replace("+", "").replace(" ", ""));
	}

	public static void sendEmail(Context pContext, String pEmail) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + pEmail));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pContext.startActivity(intent);
		} catch (Exception e) {
			ArbGlobal.addError("ArbInternet003", e);
		}
	}

	/**
	 * Shares a text with its title (subject); when the text is empty the title is sent as the
	 * text.
	 */
	public static void shareText(Context pContext, String pSubject, String pText) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String text = pText == null || pText.equals("") ? pSubject : pText;
			// The subject is attached only when it differs from the text, so with an empty text
			// the title is not sent twice.
			if (pSubject != null && !pSubject.equals("") && !pSubject.equals(text)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, pSubject);
			}
			intent.putExtra(Intent.EXTRA_TEXT, text);
			Intent chooser = Intent.createChooser(intent, pContext.getString(R.string.arb_share));
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pContext.startActivity(chooser);
		} catch (Exception e) {
			ArbGlobal.addError("ArbInternet004", e);
		}
	}

	/** Shares the store link of this app. */
	public static void shareApp(Context pContext) {
		shareText(pContext, pContext.getString(R.string.arb_share_app), pContext.getString(R.string.app_name)
				+ "\nhttps://play.google.com/store/apps/details?id=" + pContext.getPackageName());
	}

	/**
	 * The text a web address answers; with pPost not empty it is sent as a form post. Any failure
	 * gives "". Runs the request on the calling thread.
	 */
	public static String getHtmlsURL(String pUrl, String pPost) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(pUrl).openConnection();
			// Connecting waits up to 15 s and each read up to 30 s; a stalled server then ends in
			// the empty answer.
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			if (pPost != null && !pPost.equals("")) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The body must be written before getInputStream, since writing it is what sends
				// the POST.
				OutputStream out = con.getOutputStream();
				out.write(pPost.getBytes("UTF-8"));
				out.close();
			}
			// An error status makes getInputStream throw, so non-success replies also give "".
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line ends with \n, the last one too, and \r\n endings come back as \n.
				result.append(line).append("\n");
			}
			reader.close();
			return result.toString();
		} catch (Exception e) {
			// The failure goes to the message log, not the error log, so countError does not rise.
			ArbGlobal.addMes("getHtmlsURL: " + e.getMessage());
			return "";
		} finally {
			if (con != null) {
				// disconnect runs on success and failure alike.
				con.disconnect();
			}
		}
	}
}
