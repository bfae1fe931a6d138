/*
 * Keeps the library's process-wide log in static fields and offers small Android helpers around
 * it. Every add method appends a line to one of four texts, and each text is wiped once it grows
 * past ArbConst.maxMessage. Errors also raise countError and echo into messageMain, so messageMain
 * reads as the whole story in order. The add, get and clear methods lock on the class, so lines
 * from worker and main threads do not interleave within one call. clearMes resets all four texts
 * and the error count together, and the display helpers send toasts to the main looper or fall
 * back to the log when there is no context.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import arb.mhm.arbsqlserver.ArbDbSQL;

/**
 * Shared state of the library: the settings connection, the kept messages, errors, SQL and
 * process lines (read back through messageMain, messageError, getSQL and getProcess), and small
 * helpers for threads, toasts and the package version.
 */
public class ArbGlobal {

	private static final String TAG = "ArbGlobal";

	public static ArbDbSQL con;
	public static int indexOpenCloseCursor = 0;
	public static int indexRunApp = 0;
	public static String messageMain = "";
	public static String messageError = "";
	/**
	 * These builders are final and changed in place; getSQL and getProcess hand out toString
	 * copies, so callers never see later appends.
	 */
	private static final StringBuilder messageSQL = new StringBuilder();
	private static final StringBuilder messageProcess = new StringBuilder();
	public static int countError = 0;

	/**
	 * Appends one line to a kept text. Once the text passes ArbConst.maxMessage characters it is
	 * wiped before the line is added.
	 */
	private static String addLine(String pText, String pLine) {
		// The check runs before appending, so a text can exceed maxMessage by up to one line. With
		// maxMessage 1000, a 1001-character text is emptied and only the new line remains.
		if (pText.length() > ArbConst.maxMessage) {
			pText = "";
		}
		return pText + pLine + "\n";
	}

	public static synchronized void addMes(String pMessage) {
		// String.valueOf turns a null message into the text "null" rather than failing.
		messageMain = addLine(messageMain, String.valueOf(pMessage));
		Log.i(TAG, String.valueOf(pMessage));
	}

	public static void addError(String pNumber, Throwable e) {
		addError(pNumber, e, "");
	}

	/**
	 * With pIsError false the failure was expected and tolerated: it is kept only among the
	 * messages, not among the errors.
	 */
	public static void addError(String pNumber, Throwable e, boolean pIsError) {
		if (pIsError) {
			addError(pNumber, e, "");
		} else {
			// A tolerated failure neither raises countError nor reaches messageError or the error
			// log level.
			addMes("Error " + pNumber + ": " + (e == null ? "" : e.getMessage()));
		}
	}

	public static synchronized void addError(String pNumber, Throwable e, String pExecute) {
		countError++;
		// A null throwable still records the number, as "X: " with nothing after it.
		String text = pNumber + ": " + (e == null ? "" : e.getMessage());
		if (pExecute != null && !pExecute.equals("")) {
			text = text + "\n" + pExecute;
		}
		messageError = addLine(messageError, text);
		// The same text also goes into messageMain, so the main log shows errors in place among
		// ordinary messages.
		messageMain = addLine(messageMain, "Error " + text);
		Log.e(TAG, text, e);
	}

	public static synchronized void addSQL(String pMessage) {
		if (messageSQL.length() > ArbConst.maxMessage) {
			messageSQL.setLength(0);
		}
		messageSQL.append(pMessage).append("\n");
	}

	public static synchronized String getSQL() {
		return messageSQL.toString();
	}

	public static synchronized void addProcess(String pMessage) {
		if (messageProcess.length() > ArbConst.maxMessage) {
			messageProcess.setLength(0);
		}
		messageProcess.append(pMessage).append("\n");
		// This runs while holding the class lock, and addMes locks the same class, which Java
		// allows re-entrantly, so the line lands in both texts before any other locked call runs.
		addMes(pMessage);
	}

	public static synchronized String getProcess() {
		return messageProcess.toString();
	}

	public static synchronized void clearMes() {
		messageMain = "";
		messageError = "";
		messageSQL.setLength(0);
		messageProcess.setLength(0);
		countError = 0;
	}

	/**
	 * True when called off the main thread, which is where database work is meant to run.
	 */
	public static boolean isRunThread() {
		// Loopers are compared, so a worker thread with its own Looper still counts as off the
		// main thread. A thread without a looper gets null and also counts.
		return Looper.myLooper() != Looper.getMainLooper();
	}

	public static void sleepThread(long pTime) {
		try {
			Thread.sleep(pTime);
		} catch (InterruptedException e) {
			// Catching the exception cleared the interrupt flag; setting it again lets callers up
			// the stack still see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	public static void sleepThread(long pTime, String pMes) {
		addMes("sleep " + pTime + ": " + pMes);
		sleepThread(pTime);
	}

	/**
	 * Shows a short toast; called off the main thread it is posted to the main looper.
	 */
	public static void showMes(final Context pContext, final String pMes) {
		if (pContext == null) {
			// Without a context there is nothing to show the toast on, so the text only goes to
			// the message log.
			addMes(pMes);
			return;
		}
		Runnable show = new Runnable() {
			public void run() {
				try {
					Toast.makeText(pContext, pMes, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					addError("ArbGlobal001", e);
				}
			}
		};
		if (isRunThread()) {
			// Posting means the toast appears later, after this call has already returned.
			new Handler(Looper.getMainLooper()).post(show);
		} else {
			show.run();
		}
	}

	public static void showMes(Context pContext, int pMes) {
		if (pContext == null) {
			// Unlike the text overload, a null context here drops the message without logging it,
			// since there is no context to resolve the id.
			return;
		}
		showMes(pContext, pContext.getString(pMes));
	}

	/**
	 * Like showMes but safe from any thread and from a context that is gone.
	 */
	public static void showMesC(Context pContext, int pMes) {
		try {
			showMes(pContext, pMes);
		} catch (Exception e) {
			// This catches what showMes itself lets through, such as an unknown resource id passed
			// to getString.
			addError("ArbGlobal002", e);
		}
	}

	private static PackageInfo getPackageInfo(Context pContext) throws Exception {
		return pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
	}

	public static int getVersionCode(Context pContext) {
		try {
			return getPackageInfo(pContext).versionCode;
		} catch (Exception e) {
			addError("ArbGlobal003", e);
			return 0;
		}
	}

	public static String getVersionName(Context pContext) {
		try {
			return getPackageInfo(pContext).versionName;
		} catch (Exception e) {
			addError("ArbGlobal004", e);
			return "";
		}
	}

	/**
	 * A tablet is a large or extra-large screen.
	 */
	public static boolean isTab(Context pContext) {
		// The mask keeps only the size bits. The size constants grow from small to normal to large
		// to xlarge, so >= LARGE covers both large and extra-large.
		int size = pContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Makes a text safe inside a quoted SQL literal by doubling its single quotes.
	 */
	public static String restoreCurrectSQL(String pText) {
		if (pText == null) {
			return "";
		}
		// For example, O'Neil becomes O''Neil, and null gives an empty text.
		return pText.replace("'", "''");
	}
}
