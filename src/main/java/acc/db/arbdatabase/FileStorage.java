package acc.db.arbdatabase;


import app.main.AppContext;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.main.QueryHelper;
import app.main.StringUtil;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbShare;

import com.taldavik.delivery.R;

import report.CellStyle;
import report.ReportParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File-storage helpers built on {@link StorageUtils}: report import and
 * export, report asset-name resolution (language suffixes, A4 variants), Pos
 * file-name building, text file read/write, folder setup, image/logo load and
 * save, and sharing.
 * <p>
 * <b>Naming convention in this class:</b> the word "asset" means a built-in
 * file inside the APK's {@code assets/} folder. The word "external" means the
 * user-facing external folder, "internal" the app's own files folder.
 */
public class FileStorage extends StorageUtils {
    /**
     * Cached on first use by loadInternalImage and never refreshed. If the listing fails, it stays
     * null and the next call tries again.
     */
    public static String[] assetImages = null;
    /**
     * Cached on first use by resolveAssetName, with the same rule: it is never refreshed, and a
     * failed listing leaves null for the next call to retry.
     */
    public static String[] assetReports = null;

    // -------------------------------------------------------------------------
    // File handling / import
    // -------------------------------------------------------------------------

    /**
     * Returns a fresh temp file at {@code <dbFolder>/temp/hold}, deleting any
     * stale copy left over from a previous call.
     */
    public static File getHoldFile() {
        // The path is relative to the internal files dir. The stale file is deleted but not
        // recreated, so the caller gets a path that does not exist yet.
        File holdFile = new File(getInternalDir(), StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("temp"), File.separator, "hold"));
        if (holdFile.exists()) {
            holdFile.delete();
        }
        return holdFile;
    }

    /**
     * Returns the backup folder path for the month of the given date,
     * optionally creating it.
     */
    public static String getBackupFolder(Date date, boolean create) {
        String dbFolder = DbPaths.getDbFolder();
        String separator = File.separator;
        // Locale.US keeps the digits ASCII whatever the device locale. Each year and month gets
        // its own backups/<yyyy>_<MM>/ folder, ending in a separator.
        String folder = QueryHelper.newBuilder(dbFolder + "backups" + separator).append(new SimpleDateFormat("yyyy_MM", Locale.US).format(date))
                .append(separator).toString();
        if (create) {
            createFolders(folder);
        }
        return folder;
    }

    /**
     * Resolves the file behind an intent: uses its path directly when that file
     * exists, otherwise copies the intent's content URI into the temp hold file
     * (common for documents opened via SAF).
     *
     * @return the resolved file, or null on failure.
     */
    public static File getFileFromIntent(Context context, Intent intent) {
        File fileObjB = null;
        try {
            // Folders are created first so the temp folder exists before the content-URI fallback
            // copies into the hold file.
            createDefaultFolders();
            String aa = intent.getData().getPath();
            ArbGlobal.addMes("filePath01: " + aa);
            fileObjB = new File(aa);
            // Files of 2024 bytes or less are rejected on both paths, so tiny or empty files count
            // as failure.
            if (fileObjB.exists() && fileObjB.length() > 2024L) {
                ArbGlobal.addMes("getFile01: OK");
            } else {
                fileObjB = null;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB474", e);
        }
        if (fileObjB != null) {
            return fileObjB;
        }
        fileObjB = null;
        try {
            Uri uri = intent.getData();
            ArbGlobal.addMes("fileUri: " + uri.toString());
            // This fallback handles content URIs whose path is not a real file. The stream is
            // copied into the hold file, replacing any earlier hold copy.
            InputStream fis = context.getContentResolver().openInputStream(uri);
            fileObjB = getHoldFile();
            ArbFile.copyFileSystem(fis, fileObjB);
            if (fileObjB.exists() && fileObjB.length() > 2024L) {
                ArbGlobal.addMes("getFile02: OK");
            } else {
                fileObjB = null;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }
        if (fileObjB != null) {
            return fileObjB;
        }
        return null;
    }

    // -------------------------------------------------------------------------
    // Reports folder import
    // -------------------------------------------------------------------------

    /**
     * Imports a user-selected file as a report definition into the local
     * {@code reports/<name>.rpg} location, and warns the user (and drops the
     * copied file) if the report's paper type doesn't match the printer type.
     *
     * @param isGeneralPaper true if a general printer is in use; false for a
     *                       thermal printer.
     */
    public static void importReport(Context context, Intent intentMain, String name, boolean isGeneralPaper) {
        ArbGlobal.addMes("********importReport");
        try {
            // A null result means neither the direct path nor the content copy produced a file
            // over 2024 bytes.
            File holdFile = getFileFromIntent(context, intentMain);
            if (holdFile == null) {
                AppDatabase.showToast(R.string.mes_there_error_file);
                return;
            }
            ArbGlobal.addMes("restoreDB: " + holdFile.getPath());
            if (holdFile.length() < 2024) {
                AppDatabase.showToast(R.string.mes_there_error_file);
                return;
            }
            if (!holdFile.exists()) {
                AppDatabase.showToast(R.string.mes_there_error_file);
                return;
            }
            // The target is relative to the internal files dir. An existing report of that name is
            // removed before the copy.
            final String fileName = DbPaths.getDbFolder() + "reports" + File.separator + name + ".rpg";
            File fileReport = new File(getInternalDir(), fileName);
            if (fileReport.exists()) {
                fileReport.delete();
            }
            ArbGlobal.addMes(holdFile.getPath());
            ArbGlobal.addMes(fileReport.getPath());
            copyFileStreams(holdFile, fileReport);
            boolean approx;
            // reportSize stays 1, meaning general paper, when no style has numberFormat 2 or when
            // parsing throws.
            int reportSize = 1;
            ReportParser rpt = new ReportParser();
            String filePath = fileReport.getPath();
            try {
                // 1000 style slots are prefilled for loadFile to write into. The first style with
                // numberFormat 2 carries the paper size in shrinkMode.
                CellStyle[] styleList = new CellStyle[1000];
                for (int i = 0; i < styleList.length; i++) {
                    styleList[i] = new CellStyle();
                }
                rpt.loadFile(filePath, styleList, true);
                for (CellStyle cs : styleList) {
                    if (cs.numberFormat == 2) {
                        reportSize = cs.shrinkMode;
                        break;
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB480", e);
            }
            // Size 1 means a general-paper report; any other value means thermal. A mismatch with
            // the printer shows a dialog and deletes the copied report. A match keeps it and shows
            // a success toast.
            if (isGeneralPaper && reportSize != 1) {
                String message = AppDatabase.getText(R.string.mes_print_file_compatible_printer) + "\n" + AppDatabase.getText(R.string.printer_general);
                AppDatabase.showDialog(message + "\n" + AppDatabase.getText(R.string.file_thermal_paper));
                approx = false;
            } else if (isGeneralPaper || reportSize != 1) {
                approx = true;
            } else {
                String message = AppDatabase.getText(R.string.mes_print_file_compatible_printer) + "\n" + AppDatabase.getText(R.string.thermal_printer);
                AppDatabase.showDialog(message + "\n" + AppDatabase.getText(R.string.file_general_paper));
                approx = false;
            }
            if (approx) {
                AppDatabase.showToast(R.string.synchronization_process_successfully);
            } else if (fileReport.exists()) {
                fileReport.delete();
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }
    }

    // -------------------------------------------------------------------------
    // Save/load report bytes
    // -------------------------------------------------------------------------

    /**
     * Writes a report definition stream directly to the local
     * {@code reports/<name>.rpg} location.
     */
    public static void writeReportFile(InputStream in, String name) {
        try {
            if (in == null) {
                AppDatabase.showToast(R.string.mes_there_error_file);
                return;
            }
            // Any existing report of that name under the internal files dir is replaced.
            final String fileName = DbPaths.getDbFolder() + "reports" + File.separator + name + ".rpg";
            File fileReport = new File(getInternalDir(), fileName);
            if (fileReport.exists()) {
                fileReport.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(fileReport);
                try {
                    // Copy stream
                    byte[] buf = new byte[4096];
                    int len;
                    // Copies in 4096-byte chunks until read returns -1. The input stream is not
                    // closed here, so the caller still owns it.
                    while ((len = in.read(buf)) >= 0) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    fos.close();
                }
                fileReport.exists();
            } catch (Exception e) {
                ArbGlobal.addError("SD007", e);
            }
            AppDatabase.showToast(R.string.synchronization_process_successfully);
        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }
    }

    // -------------------------------------------------------------------------
    // Image/logo load/save
    // -------------------------------------------------------------------------

    /**
     * Loads an image by filename from the external user-facing folder.
     */
    public static Bitmap loadExternalImage(String fileName) {
        // An empty name or the all-zero GUID means no image, so nothing is read.
        if (fileName.equals("") || fileName.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String fileNamePath = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("images"), File.separator, fileName);
        return loadBitmap(AppDatabase.appContext, AppSettings.documentExternal, getExternalRoot(), fileNamePath);
    }

    /**
     * Loads an image by filename from the internal data folder. If no local file
     * is found, optionally falls back to a built-in asset with the same name.
     *
     * @param isAssetCompatible whether to fall back to the APK's bundled assets.
     */
    public static Bitmap loadInternalImage(String fileName, boolean isAssetCompatible) {
        if (fileName.equals("") || fileName.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String fileNamePath = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("images"), File.separator, fileName);
        // Internal loads pass an empty document-tree setting, unlike the external variants.
        Bitmap bm = loadBitmap(AppDatabase.appContext, "", getInternalDir(), fileNamePath);
        // The asset fallback matches the exact file name, case-sensitive, in assets/images. If the
        // listing failed, the loop throws into the catch below and null is returned.
        if ((bm == null) && isAssetCompatible) {
            // Built-in image
            Context context = AppDatabase.appContext;
            try {
                if (assetImages == null) {
                    try {
                        assetImages = context.getAssets().list("images");
                    } catch (Exception e) {
                        ArbGlobal.addError("DB339", e);
                    }
                }
                // Check built-in image
                for (int i = 0; i < assetImages.length; i++) {
                    if (assetImages[i].equals(fileName)) {
                        bm = BitmapFactory.decodeStream(context.getAssets().open("images/" + fileName));
                        break;
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB339", e);
            }
        }
        return bm;
    }

    /**
     * Loads a logo by filename from the external user-facing folder.
     */
    public static Bitmap loadExternalLogo(String fileName) {
        if (fileName.equals("") || fileName.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String fileNamePath = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("logo"), File.separator, fileName);
        return loadBitmap(AppDatabase.appContext, AppSettings.documentExternal, getExternalRoot(), fileNamePath);
    }

    /**
     * Loads a logo by filename from the internal data folder.
     */
    public static Bitmap loadInternalLogo(String fileName) {
        if (fileName.equals("") || fileName.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String fileNamePath = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("logo"), File.separator, fileName);
        return loadBitmap(AppDatabase.appContext, "", getInternalDir(), fileNamePath);
    }

    /**
     * Renames a file in the external folder, going through the document tree
     * when the folder can't be written directly.
     */
    public static void moveFile(File sourceFile, File targetFile) {
        AppContext ac = AppDatabase.appContext;
        String treeX = AppSettings.documentExternal;
        File wdd = getExternalRoot();
        try {
            if (wdd.canWrite()) {
                sourceFile.renameTo(targetFile);
            } else if (!treeX.equals("")) {
                try {
                    DocumentFile wFile = findDocumentFile(ac, wdd, treeX, sourceFile.getPath(), true);
                    if (wFile != null) {
                        wFile.renameTo(targetFile.getName());
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("SD017", e);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD018", e);
        }
    }

    /**
     * Saves a bitmap by filename into the external user-facing folder.
     */
    public static void saveExternalImage(Bitmap bm, String fileName) {
        // This uses the same guard as the loaders: an empty name or the all-zero GUID is never
        // written.
        if (fileName.equals("") || fileName.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        String fileNamePath = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("images"), File.separator, fileName);
        saveBitmap(AppDatabase.appContext, AppSettings.documentExternal, getExternalRoot(), bm, fileNamePath);
    }

    /**
     * Saves a bitmap by filename into the internal data folder.
     */
    public static void saveInternalImage(Bitmap bm, String fileName) {
        if (fileName.equals("") || fileName.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        String fileNamePath = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("images"), File.separator, fileName);
        saveBitmap(AppDatabase.appContext, "", getInternalDir(), bm, fileNamePath);
    }

    /** A card's picture, kept where the cards load them (the internal images folder). */
    public static void saveImageFile(Bitmap bm, String fileName) {
        saveInternalImage(bm, fileName);
    }

    /**
     * Saves a bitmap by filename into the external user-facing logo folder.
     */
    public static void saveExternalLogo(Bitmap bm, String fileName) {
        if (fileName.equals("") || fileName.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        String fileNamePath = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("logo"), File.separator, fileName);
        saveBitmap(AppDatabase.appContext, AppSettings.documentExternal, getExternalRoot(), bm, fileNamePath);
    }

    /**
     * Saves a bitmap by filename into the internal data logo folder.
     */
    public static void saveInternalLogo(Bitmap bm, String fileName) {
        if (fileName.equals("") || fileName.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        String fileNamePath = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("logo"), File.separator, fileName);
        saveBitmap(AppDatabase.appContext, "", getInternalDir(), bm, fileNamePath);
    }

    /**
     * Writes raw report bytes to the internal report folder under the given
     * filename.
     */
    public static void saveReport(byte[] data, String fileName) {
        // Only an empty name is refused here; the GUID guard of the image methods does not apply.
        if (fileName.equals("")) {
            return;
        }
        String fileNamePath = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("reports"), File.separator, fileName);
        AppContext context = AppDatabase.appContext;
        File directory = getInternalDir();
        try {
            // Nothing is written when the internal dir cannot be written. An existing file is
            // replaced, and errors only reach the log.
            if (directory.canWrite()) {
                File file = new File(directory, fileNamePath);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FileOutputStream fout = new FileOutputStream(file);
                fout.write(data);
                fout.close();
                file.getPath();
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD015", e);
        }
    }

    // -------------------------------------------------------------------------
    // Asset-name resolution (bundled APK assets vs external user files)
    // -------------------------------------------------------------------------

    /**
     * Returns the name with the suffix appended when a bundled report asset of
     * that name exists, otherwise the original name.
     */
    public static String resolveAssetName(String fileOriginal, String fileAdded) {
        String rName = fileOriginal;
        boolean isFound = false;
        // The match adds .rpg and ignores case. For example, ("Pos_sales", "_ar") becomes
        // Pos_sales_ar only if reports/ holds pos_sales_ar.rpg in any case; otherwise "Pos_sales"
        // is returned unchanged.
        String fileName = StringUtil.concat(fileOriginal, fileAdded);
        try {
            // A failed listing leaves the cache null. The loop then throws into the catch, and the
            // original name is returned.
            if (assetReports == null) {
                assetReports = AppDatabase.appContext.getAssets().list("reports");
            }
            for (int i = 0; i < assetReports.length; i++) {
                if (assetReports[i].toLowerCase().equals(fileName.toLowerCase() + ".rpg")) {
                    isFound = true;
                    break;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard012", e);
        }
        if (isFound) {
            rName = StringUtil.concat(fileOriginal, fileAdded);
        }
        return rName;
    }

    // -------------------------------------------------------------------------
    // Folder bootstrapping
    // -------------------------------------------------------------------------

    public static void createFolders(String fileName) {
        AppContext context = AppDatabase.appContext;
        File files_dir = getInternalDir();
        // The folder is created in up to three roots, each only when writable: the internal files
        // dir, the external root through its document tree, and a detected extra storage volume.
        // The extra volume's document tree is used only in web mode.
        if (hasWriteAccess("", files_dir)) {
            createDirectories(AppDatabase.appContext, "", getInternalDir(), fileName);
        }
        if (hasWriteAccess(AppSettings.documentExternal, getExternalRoot())) {
            createExternalFolder(fileName);
        }
        if (hasWriteAccess(AppSettings.isMemoryBackup ? AppSettings.documentSDCard : "", findExternalStorage())) {
            createDirectories(AppDatabase.appContext, AppSettings.isMemoryBackup ? AppSettings.documentSDCard : "", findExternalStorage(), fileName);
        }
    }

    public static void createExternalFolder(String fileName) {
        createDirectories(AppDatabase.appContext, AppSettings.documentExternal, getExternalRoot(), fileName);
    }

    /**
     * Creates the standard app subdirectory layout in every storage location
     * that can be written.
     */
    public static void createDefaultFolders() {
        try {
            ArbGlobal.addMes("****createPathDef01");
            // Each subfolder sits under the db folder. An exception is logged and skips the
            // folders after it.
            createFolders(DbPaths.getDbFolder() + "files");
            createFolders(DbPaths.getDbFolder() + "backups");
            createFolders(DbPaths.getDbFolder() + "images");
            createFolders(DbPaths.getDbFolder() + "logo");
            createFolders(DbPaths.getDbFolder() + "print");
            createFolders(DbPaths.getDbFolder() + "documents");
            createFolders(DbPaths.getDbFolder() + "reports");
            createFolders(DbPaths.getDbFolder() + "temp");
            ArbGlobal.addMes("****createPathDef02");
        } catch (Exception ex) {
            ArbGlobal.addError("DB339", ex);
        }
    }

    /**
     * Deletes the given subfolder of the internal storage when that storage can
     * be written.
     */
    public static void ensureFolder(String delPath) {
        AppContext context = AppDatabase.appContext;
        File files_dir = getInternalDir();
        if (files_dir.canWrite()) {
            deleteRecursive(files_dir, delPath);
        }
    }

    /**
     * Removes the stored image files (internal and external) and the external
     * logo file for the given GUID.
     */
    public static void clearImageCache(String guid) {
        // All three deletions depend on this guard: an empty or all-zero GUID removes nothing.
        if (guid.equals("") || guid.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        if (!guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000")) {
            // Clear images
            String fileName = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("images"), File.separator, guid);
            deleteFile(AppDatabase.appContext, "", getInternalDir(), fileName);
        }
        if (!guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000")) {
            // Clear images
            String fileName = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("images"), File.separator, guid);
            deleteFile(AppDatabase.appContext, AppSettings.documentExternal, getExternalRoot(), fileName);
        }
        if (!guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000")) {
            // Clear logo
            String fileName = StringUtil.appendInto(new StringBuilder().append(DbPaths.getDbFolder()).append("logo"), File.separator, guid);
            deleteFile(AppDatabase.appContext, AppSettings.documentExternal, getExternalRoot(), fileName);
        }
    }

    /**
     * Scans the device's {@code /storage/} root for a non-empty mount point
     * that isn't the app's own internal/external storage. Returns null if none
     * is found.
     */
    public static File findExternalStorage() {
        Context context = AppDatabase.appContext;
        File fileP = null;
        File files_dir = null;
        try {
            try {
                files_dir = context.getFilesDir();
            } catch (Exception e) {
                ArbGlobal.addError("SD005", e);
            }
            // If getFilesDir threw, files_dir is null. The exception here is caught below, and
            // null is returned.
            String file_path = files_dir.getPath();
            String file_Path = getExternalRoot().getPath();
            String localSd = "/storage/";
            // Candidates are direct children of /storage/. The first readable, non-empty directory
            // wins, unless it is the internal files dir, the external root, sdcard0 or emulated.
            // The order is whatever listFiles returns.
            final File[] aFiles = new File(localSd).listFiles();
            if (aFiles != null) {
                for (final File fFile : aFiles) {
                    if (!fFile.getAbsolutePath().equalsIgnoreCase(getExternalRoot().getAbsolutePath())) {
                        if (fFile.isDirectory() && fFile.canRead()) {
                            final File[] aFiles1 = fFile.listFiles();
                            String nameM = fFile.getPath().toLowerCase();
                            if (aFiles1 != null && aFiles1.length > 0) {
                                if (!nameM.equals(file_path.toLowerCase())) {
                                    if (!nameM.equals(file_Path.toLowerCase())) {
                                        if (!nameM.equals("/storage/sdcard0")) {
                                            if (!nameM.equals("/storage/emulated")) {
                                                fileP = fFile;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD011", e);
        }
        return fileP;
    }

    /**
     * Returns null only when getFilesDir throws; the error is logged.
     */
    public static File getInternalDir() {
        Context context = AppDatabase.appContext;
        File files_dir = null;
        try {
            files_dir = context.getFilesDir();
        } catch (Exception e) {
            ArbGlobal.addError("SD005", e);
        }
        return files_dir;
    }

    // -------------------------------------------------------------------------
    // Pos (receipt/invoice report) file-name builders
    // -------------------------------------------------------------------------

    public static String getPosPrefix(int accMoveType, int accIsDelivery, int accReturn) {
        // posLang -1 skips every suffix, A4 included, so this returns the bare prefix, such as
        // "Pos_return".
        return getPosFileName(accMoveType, accIsDelivery, accReturn, -1, false);
    }

    /**
     * Builds the Pos report filename based on move type/return state, and
     * optional language and A4 suffixes which fall back gracefully via
     * {@link #resolveAssetName(String, String)} if a specific variant isn't
     * bundled in the APK.
     */
    public static String getPosFileName(int accMoveType, int accIsDelivery, int accReturn, int posLang, boolean isCameraA4) {
        boolean dly;
        // Delivery needs accIsDelivery 3, an available network and session one.
        dly = (accIsDelivery == 3) && (AppSettings.isNetworkAvailable && AppSettings.isSessionOne());
        boolean rtn = (accReturn == 1);
        // Outside session one, every non-return document counts as sales, so the delivery prefix
        // is reachable only in session one.
        boolean sal = (accMoveType == 1) || !AppSettings.isSessionOne();
        String filePrefix;
        // Precedence is return, then sales, then delivery, then plain Pos. For example, accReturn
        // 1 with accMoveType 1 gives Pos_return.
        if (rtn) {
            filePrefix = "Pos_return";
        } else if (sal) {
            filePrefix = "Pos_sales";
        } else if (dly) {
            filePrefix = "Pos_delivery";
        } else {
            filePrefix = "Pos";
        }
        return applyLanguageSuffix(posLang, filePrefix, isCameraA4);
    }

    /**
     * Appends a language suffix (and optional A4 suffix) to the given base
     * filename, using the same fallback-if-not-found rule as
     * {@link #resolveAssetName(String, String)}.
     */
    public static String applyLanguageSuffix(int posLang, String filePrefix, boolean isCameraA4) {
        // Only posLang 1, 4 and 3 add _ar, _tr and _de. Other values except -1 add no language
        // suffix but still try _a4.
        if (posLang != -1) {
            String langS = "";
            if (posLang == 1) {
                langS = "_ar";
                filePrefix = resolveAssetName(filePrefix, langS);
            } else if (posLang == 4) {
                langS = "_tr";
                filePrefix = resolveAssetName(filePrefix, langS);
            } else if (posLang == 3) {
                langS = "_de";
                filePrefix = resolveAssetName(filePrefix, langS);
            }
            if (isCameraA4) {
                // The A4 lookup starts from the possibly language-suffixed name. Pos_sales_ar
                // becomes Pos_sales_ar_a4 if that asset is bundled and stays unchanged otherwise.
                // If _ar was not bundled, Pos_sales_a4 is tried instead.
                filePrefix = resolveAssetName(filePrefix, "_a4");
            }
        }
        return filePrefix;
    }

    // -------------------------------------------------------------------------
    // Text file read/write
    // -------------------------------------------------------------------------

    /**
     * Reads a text file by path/filename from the external user-facing folder
     * (SAF-aware fallback included) and returns its last line.
     */
    public static String readTextFile(String filePath) {
        String line = "";
        try {
            // Key file
            File wdd = getExternalRoot();
            File cFile = new File(wdd, filePath);
            // Without direct write access, the read goes through the document-tree helper instead.
            if (!wdd.canWrite()) {
                return readLastLine(AppDatabase.appContext, AppSettings.documentExternal, getExternalRoot(), filePath);
            }
            if (cFile.exists()) {
                InputStream in_s = new FileInputStream(cFile);
                InputStreamReader input = new InputStreamReader(in_s);
                BufferedReader br = new BufferedReader(input);
                try {
                    String temp;
                    // Only the last line is kept. A missing or empty file yields an empty string.
                    while ((temp = br.readLine()) != null) {
                        line = temp;
                    }
                } finally {
                    in_s.close();
                    br.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB398", e);
        }
        return line;
    }

    /**
     * Writes a text file at the given path, replacing any existing file: a
     * direct write to the user-facing external folder when it can be written,
     * otherwise a write to the cache folder followed by a SAF copy.
     */
    public static void writeTextFile(String filePath, String line) {
        try {
            File wdd = getExternalRoot();
            File internalPath = wdd;
            File wFile;
            wFile = new File(internalPath, filePath);
            boolean valid = true;
            // valid is cleared after a direct write, so the staged path below runs only when the
            // root cannot be written. An exception during the direct write skips both.
            if (wdd.canWrite()) {
                // The app data folder is created before writing into it.
                createExternalFolder(DbPaths.getAppDataFolder());
                if (wFile.exists()) {
                    wFile.delete();
                }
                //create output stream and writer
                FileOutputStream fOut = new FileOutputStream(wFile);
                OutputStreamWriter out = new OutputStreamWriter(fOut, "UTF-8");
                try {
                    //write the line to the file
                    out.append(line);
                } finally {
                    out.flush();
                    out.close();
                }
                valid = false;
            }
            if (valid) {
                // The cache file share_file/hold.f is overwritten on every call. It is then copied
                // to the same relative path through the document tree.
                File wFile1 = new File(AppDatabase.appContext.getCacheDir(), "share_file");
                wFile1.mkdirs();
                wFile = new File(wFile1, "hold.f");
                if (wFile.exists()) {
                    wFile.delete();
                }
                //create output stream and writer
                FileOutputStream fOut = new FileOutputStream(wFile);
                OutputStreamWriter out = new OutputStreamWriter(fOut, "UTF-8");
                try {
                    //write the line to the file
                    out.append(line);
                } finally {
                    out.flush();
                    out.close();
                }
                //copy to SAF folder
                File dst = new File(internalPath, filePath);
                copyToDocument(AppDatabase.appContext, AppSettings.documentExternal, getExternalRoot(), wFile, dst, true);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB398", e);
        }
    }

    // -------------------------------------------------------------------------
    // Miscellaneous
    // -------------------------------------------------------------------------

    /**
     * Checks write access to the external folder, then shares the file either
     * through WhatsApp or through the system share sheet.
     */
    public static void shareFile(ArbBaseActivity activity, File file, String text, boolean viaWhatsapp) {
        try {
            warnIfNoWriteAccess(activity, activity.getLang(R.string.share_failed), true);
            if (viaWhatsapp) {
                ArbShare.shareWhatsapp(activity, file, text, AppSettings.whatsappTarget);
            } else {
                ArbShare.shareFile(activity, file, text);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB397", e);
        }
    }

    /**
     * Shows a warning dialog (with a settings link for the user to fix it via
     * the system file-picker) if the app can't write to the user-facing external
     * folder yet.
     */
    public static boolean warnIfNoWriteAccess(final ArbBaseActivity activity, final String message, boolean showMessage) {
        try {
            // Returns false only when the root cannot be written and no document tree has been
            // granted. An exception counts as access, so true is returned.
            if (!getExternalRoot().canWrite() && AppSettings.documentExternal.equals("")) {
                if (showMessage) {
                    // The dialog is built on the UI thread because the caller may be on another
                    // thread. It is not cancelable, so the user must pick a button.
                    activity.runOnUiThread(new Runnable() {
                        private final ArbBaseActivity current = activity;

                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(current);
                            builder.setMessage(message + "\n" + current.getLang(R.string.mes_you_not_access_memory) + "\n" + current.getLang(R.string.mes_do_you_want_set_validity));
                            builder.setCancelable(false);
                            builder.setPositiveButton(current.getLang(R.string.acc_ok), new ShowSettingsFolderListener(current));
                            builder.setNegativeButton(current.getLang(R.string.cancel), new NoOpClickListener());
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                }
                return false;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB398", e);
        }
        return true;
    }

    /**
     * Deletes the standard app subdirectories (files, backups, print,
     * documents, temp) from the internal storage.
     */
    public static void ensureAllFolders() {
        try {
            // Deletes these internal subfolders; images, logo and reports are kept.
            ensureFolder(DbPaths.getDbFolder() + "files");
            ensureFolder(DbPaths.getDbFolder() + "backups");
            ensureFolder(DbPaths.getDbFolder() + "print");
            ensureFolder(DbPaths.getDbFolder() + "documents");
            ensureFolder(DbPaths.getDbFolder() + "temp");
        } catch (Exception ex) {
            ArbGlobal.addError("DB339", ex);
        }
    }

}
