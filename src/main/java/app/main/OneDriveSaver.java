/*
 * Starts a OneDrive upload of a local file. The constructor posts a task to the activity's UI
 * thread that, if the file exists, creates a Saver with BillingUtils.appGuid and saves the file
 * under its own name. A missing file does nothing and is not logged.
 */
package app.main;

import android.net.Uri;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.microsoft.onedrivesdk.saver.ISaver;
import com.microsoft.onedrivesdk.saver.Saver;

import java.io.File;

public final class OneDriveSaver {
    /**
     * Assigned inside the posted task, so it stays null for a missing file and can still be null
     * right after construction.
     */
    public ISaver saver;

    public OneDriveSaver(final ArbCompatActivity activity, final File file) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (file.exists()) {
                        ArbGlobal.addMes("AppOneDrive: Start");
                        ArbGlobal.addMes(file.getPath());

                        saver = Saver.createSaver(BillingUtils.appGuid);
                        saver.startSaving(activity, file.getName(), Uri.fromFile(file));

                        ArbGlobal.addMes("AppOneDrive: End");
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc674", ex);
                }
            }
        });
    }
}
