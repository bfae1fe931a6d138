/*
 * Gives file storage a second name for the report and card screens. Each helper passes to a
 * FileStorage method and keeps its result, except getFileName and the share guard.
 */
package acc.db.arbdatabase;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;

/**
 * FileStorage under the name the report and card screens use, with the few helpers only they call.
 */
public class ReportStorage extends FileStorage {

	/** name with suffix when a bundled report of that name exists (see resolveAssetName). */
	public static String appendSuffix(String name, String suffix) {
		return resolveAssetName(name, suffix);
	}

	public static String getReportFile(int runIndex, String prefix, boolean isA4) {
		// Chooses the report file name for the run index and paper type (isA4) with the running
		// language's suffix.
		return applyLanguageSuffix(runIndex, prefix, isA4);
	}

	/** folder/name+suffix. */
	public static String getFileName(String folder, String name, String suffix) {
		// Plain joining: no folder is made and no file is checked. Example: ("reports", "bill",
		// ".pdf") gives "reports/bill.pdf" on Android.
		return folder + File.separator + name + suffix;
	}

	public static String getMonthlyBackupPath(Date date, boolean create) {
		// With create set, the monthly folder may be made. Otherwise only its path is returned.
		return getBackupFolder(date, create);
	}

	public static boolean checkStorage(ArbBaseActivity activity, String message, boolean showMessage) {
		// Returns the write check's result. showMessage decides whether the user sees the message.
		return warnIfNoWriteAccess(activity, message, showMessage);
	}

	/** The picture as taken, kept in the user-facing images folder. */
	public static void saveOriginalImage(Bitmap bm, String guid) {
		// Both copies are stored under the same GUID, so saveResizedImage must be called too for
		// the screens to find the picture.
		saveExternalImage(bm, guid);
	}

	/** The card-sized picture the screens load. */
	public static void saveResizedImage(Bitmap bm, String guid) {
		saveInternalImage(bm, guid);
	}

	/** Shares a written file (pdf, xlsx …) when asked to. */
	public static void shareFileWithApp(android.app.Activity activity, File file, String kind, boolean share) {
		// Nothing happens when share is false or the activity is not an ArbBaseActivity.
		if (share && activity instanceof ArbBaseActivity) shareFile((ArbBaseActivity) activity, file, kind, false);
	}

	/** Deletes a folder (path under the internal data folder) with its files. */
	public static boolean deleteFolder(String path) {
		// The path is taken under the internal data folder, not as an absolute path.
		return deleteRecursive(getInternalDir(), path);
	}
}
