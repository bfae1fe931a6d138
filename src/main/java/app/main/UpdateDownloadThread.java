/*
 * Downloads an update package on a background thread and then offers it for installation on the UI
 * thread. The file name is built from the UpdateChecker's download URL and web version, and the
 * package is saved into the public Downloads folder. Installation is tried first through an
 * install intent with a FileProvider URI. If that throws, a plain view intent on the file is tried
 * instead. The checker's progress dialog is dismissed in all cases.
 */
package app.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public final class UpdateDownloadThread extends Thread {

    public final UpdateChecker update;
    public final MainActivity activity;

    public UpdateDownloadThread(UpdateChecker update, MainActivity activity) {
        this.update = update;
        this.activity = activity;
    }

    @Override
    public final void run() {
        UpdateChecker target = update;
        try {
            File apkFile;
            ArbGlobal.addMes("downloadUpdate: 00");
            // The download URL is the two strings concatenated plus ".apk", so a prefix P and a
            // version 12 give P12.apk.
            String url = target._urlDownWeb + target._versionWeb + ".apk";
            ArbGlobal.addMes(url);
            URL downloadUrl = new URL(url);
            ArbGlobal.addMes("downloadUpdate: 01");
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The local file is named after the version alone, so it does not depend on the URL
            // prefix.
            apkFile = new File(downloadsDir + "//" + target._versionWeb + ".apk");
            ArbGlobal.addMes(apkFile.getPath());
            // Any earlier file with the same name is removed before the new copy is written.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            ArbGlobal.addMes("downloadUpdate: 02");
            // Opening the connection here, off the main thread, matters because Android rejects
            // network access on the UI thread.
            InputStream downloadStream = downloadUrl.openConnection().getInputStream();
            ArbFile.copyFileSystem(downloadStream, apkFile);
            ArbGlobal.addMes("downloadUpdate: Full");
            acc.db.arbdatabase.AppDatabase.logMessage("downloadUpdate: Full");
            final File finalApkFile = apkFile;
            final Context finalContext = activity;
            // Starting activities and checking the file is moved to the UI thread, after the copy
            // has finished.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    int failed;
                    try {
                        // The method returns without installing when the file is missing or when,
                        // on API 26 and later, the app is not allowed to request package installs.
                        if (!finalApkFile.exists()
                                || Build.VERSION.SDK_INT >= 26 && !finalContext.getPackageManager().canRequestPackageInstalls()) {
                            return;
                        }
                        ArbGlobal.addMes("openUpdate: " + finalApkFile.getPath());
                        Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                        // The authority is the application package name plus ".fileprovider".
                        // FileProvider needs a provider declared with exactly that authority, or
                        // getUriForFile throws and the fallback runs.
                        Uri uriForFile = FileProvider.getUriForFile(finalContext,
                                finalContext.getApplicationContext().getPackageName() + ".fileprovider", finalApkFile);
                        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                        // The content URI is granted to every package that can handle the install
                        // intent, so the installer can read the file.
                        for (ResolveInfo info : finalContext.getPackageManager().queryIntentActivities(intent, 65536)) {
                            finalContext.grantUriPermission(info.activityInfo.packageName, uriForFile, 3);
                        }
                        intent.setFlags(335544323);
                        finalContext.startActivity(intent);
                        failed = 0;
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1158", e, false);
                        failed = 1;
                    }
                    // fall back to the plain file view when the installer intent fails
                    if (failed != 0) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setDataAndType(Uri.fromFile(finalApkFile), "application/vnd.android.package-archive");
                            finalContext.startActivity(intent);
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc1157", e, false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("Acc1152", e);
        } finally {
            // The progress dialog is dismissed whether the download succeeded or failed.
            target.progressDialog.dismiss();
        }
    }
}
