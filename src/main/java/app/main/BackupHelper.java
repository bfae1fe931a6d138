/*
 * Produces database backups: backupDatabase decides whether a backup runs and which route it
 * takes, getBackupFile writes the backup file and places copies of it, and buildBackupName
 * supplies the base path and name. For an SQLite2 database the file from getBackupFile may be
 * handed to DriveBackup and OneDriveSaver and then removed locally. For MSSQL a network print
 * request is queued instead. State is shared through static settings in AppDatabase, AppOptions
 * and SettingsActivity. Failures are logged under Acc361 rather than thrown, and in that case
 * getBackupFile returns null.
 */
package app.main;

import acc.app.accapp.PrintManager2;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ReportStorage;
import acc.db.arbdatabase.StorageUtil;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BackupHelper {
    public static void backupDatabase(
            ArbBaseActivity activity,
            ArbDbSQL db,
            boolean daily,
            boolean fileOnly,
            boolean timestamped) {
        // A trusted connection skips the backup unless offline backup is enabled; both values are
        // static app state read on each call.
        if (AppDatabase.connection.trusted && !AppOptions.isOfflineBackup) {
            return;
        }

        try {
            ReportStorage.createDefaultFolders();
            // The backup counter is raised and stored for the user before the database type is
            // checked, so it also grows when the type leads to no backup.
            SettingsActivity.indexBackup = SettingsActivity.indexBackup + 1;
            AppOptions.setIntOptionForUser(
                    "indexBackup",
                    SettingsActivity.indexBackup);

            ArbSQLClass.TypeSQL typeSQL = db.typeSQL;
            // Only SQLite2 and MSSQL databases are backed up; any other type returns here.
            if (typeSQL != ArbSQLClass.TypeSQL.SQLite2 && typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                return;
            }
            if (typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                // skipShareCopy is false, so without external write access the file returned is
                // the copy in the external root.
                File file = getBackupFile(activity, db, timestamped, false);
                if (file == null) {
                    return;
                }
                // Cloud uploads run only for non-trusted connections: daily backups go to
                // DriveBackup and fileOnly ones to OneDriveSaver, so both flags together start
                // both.
                if (!AppDatabase.connection.trusted) {
                    if (daily) {
                        new DriveBackup(activity, file);
                    }
                    if (fileOnly) {
                        new OneDriveSaver(activity, file);
                    }
                }
                String shareFolder = AppOptions.isMemoryBackup ? AppOptions.documentSDCard : "";
                // getBackupFile has already passed the file to StorageUtil.copyToDocument for this
                // same document folder setting, so a plain timestamped backup with neither flag is
                // removed locally here.
                if (!shareFolder.equals("") && !daily && !fileOnly && timestamped) {
                    file.delete();
                }
                return;
            }

            // MSSQL backups are not written on the device; a print request keyed backup_time or
            // backup_date under a fresh GUID is inserted instead.
            PrintManager2.insertNetworkPrint(
                    timestamped ? "backup_time" : "backup_date",
                    ArbSQLGlobal.newGuid(),
                    "00000000-0000-0000-0000-000000000000",
                    "00000000-0000-0000-0000-000000000000",
                    false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc361", ex);
        }
    }

    public static File getBackupFile(ArbBaseActivity activity, ArbDbSQL db, boolean timestamped, boolean skipShareCopy) {
        // Warns the user about missing write access with the backup_failed text before any work;
        // the method then continues regardless.
        ReportStorage.warnIfNoWriteAccess(
                activity,
                activity.getLang(R.string.backup_failed),
                true);
        ArbGlobal.addMes(
                timestamped
                        ? "-------getFileBackup1: time"
                        : "-------getFileBackup1: date");
        try {
            boolean canWriteExternal = StorageUtil.canWriteExternal();
            String backupName = buildBackupName(
                    db,
                    timestamped);

            ArbGlobal.addMes(backupName);

            // The backup goes to the external root when it is writable, otherwise to the internal
            // report directory.
            File folder = canWriteExternal
                    ? StorageUtil.getExternalRoot()
                    : ReportStorage.getInternalDir();

            File gbakFile = new File(
                    folder,
                    backupName + ".gbak");
            if (gbakFile.exists()) {
                gbakFile.delete();
            }

            File zipFile = new File(
                    folder,
                    backupName + ".zip");
            if (zipFile.exists()) {
                zipFile.delete();
            }

            // Stale files of the same name were deleted above; if either still exists, the delete
            // failed and no backup is attempted.
            if (gbakFile.exists() || zipFile.exists()) {
                return null;
            }

            // The zip flag is passed through; which of the .gbak and .zip files exists afterwards
            // decides the result below.
            db.backupDB(
                    gbakFile,
                    AppDatabase.getString(R.string.backup_successfully_process),
                    SettingsActivity.zipBackup);

            // The zip is preferred when present, else the gbak file, and null if neither was
            // produced.
            File externalCopy = !zipFile.exists()
                    ? (!gbakFile.exists() ? null : gbakFile)
                    : zipFile;

            String documentPath = AppOptions.isMemoryBackup ? AppOptions.documentSDCard : "";
            // With memory backup enabled and a document folder set, the backup is also copied
            // under the same name and extension to the found external storage, and the local file
            // stays.
            if (!documentPath.equals("")) {
                File preferredTarget = new File(
                        ReportStorage.findExternalStorage(),
                        backupName + "." + StorageUtil.getFileExtension(externalCopy.getPath()));
                StorageUtil.copyToDocument(
                        AppDatabase.context,
                        AppOptions.isMemoryBackup ? AppOptions.documentSDCard : "",
                        ReportStorage.findExternalStorage(),
                        externalCopy,
                        preferredTarget,
                        true);
            }

            // Without external write access the backup was written internally; it is copied to the
            // external root and, once copied, the internal file deleted, so the caller gets the copy.
            if (externalCopy != null && !canWriteExternal && !skipShareCopy) {
                ArbGlobal.addMes("-------getFileBackup1: 01");
                File shareCopy = new File(
                        StorageUtil.getExternalRoot(),
                        backupName + "." + StorageUtil.getFileExtension(externalCopy.getPath()));
                // A failed copy falls back to returning the internal file, which is then kept.
                if (!StorageUtil.copyToDocument(
                        AppDatabase.context,
                        AppOptions.documentExternal,
                        StorageUtil.getExternalRoot(),
                        externalCopy,
                        shareCopy,
                        true)) return externalCopy;
                externalCopy.delete();
                return shareCopy;
            }

            return externalCopy;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc361", ex);
            return null;
        }
    }

    /**
     * Builds the database name plus an underscore plus today's date as yyyy_MM_dd, or
     * yyyy_MM_dd_HH_mm when timestamped, and puts the monthly backup path from ReportStorage in
     * front. For a database named shop, the name part reads shop_ followed by those digits.
     * Locale.US keeps the digits ASCII. Returns an empty string on failure.
     */
    public static String buildBackupName(ArbDbSQL db, boolean timestamped) {
        try {
            StringBuilder name = new StringBuilder(db.connection.database + "_");
            if (timestamped) {
                name.append(new SimpleDateFormat(
                        "yyyy_MM_dd_HH_mm",
                        Locale.US).format(new Date()));
            } else {
                name.append(new SimpleDateFormat(
                        "yyyy_MM_dd",
                        Locale.US).format(new Date()));
            }
            return ReportStorage.getMonthlyBackupPath(new Date(), true) + name.toString();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc361", ex);
            return "";
        }
    }
}
