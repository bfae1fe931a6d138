/*
 * Background thread that restores the database from the given backup file. On success it switches
 * to the UI thread to close the database, show a success message and quit the settings screen. The
 * progress dialog passed in is dismissed in every outcome.
 */
package app.main;

import acc.app.accapp.SettingMain;
import acc.db.arbdatabase.AppDatabase;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.File;

public final class RestoreThread extends Thread {
    public final SettingMain settingsMain;
    public final File backupFile;
    public final ProgressDialog progress;

    public RestoreThread(SettingMain settingsMain, File backupFile, ProgressDialog progress) {
        this.settingsMain = settingsMain;
        this.backupFile = backupFile;
        this.progress = progress;
    }

    @Override
    public final void run() {
    	ProgressDialog localProgress = progress;
        try {
        	// A false result skips the UI step entirely, with no message; only the progress dialog
        	// is closed.
        	if (AppDatabase.getDB().restoreDB(backupFile, "")) {
        	    ArbGlobal.addMes("------------------------------------------restoreDB: OK");
                settingsMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppContext.main.closeDB();
                            AppContext.main.showDatabaseManagementTime(false,
                                    AppDatabase.getString(R.string.mes_restoration_process_successfully));
                            settingsMain.quit();
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc935", e);
                        }
                    }
                });
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc352", e);
        } finally {
            // The UI work above is only posted, so the dialog can close before the database has
            // been closed.
            localProgress.dismiss();
        }
    }
}
