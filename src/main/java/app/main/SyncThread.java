package app.main;

import acc.app.accapp.PrintManager2;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.PreviewLabels;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runs PrintManager2.printDocument off the UI thread with the values captured at construction;
 * exceptions are only logged.
 */
public final class SyncThread extends Thread {
    public final PreviewLabels source;
    public final PrintManager2 app;
    public final ArbBaseActivity activity;
    public final String dataName;
    public final boolean compressFlag;
    public final String folderPath;
    public final boolean sendFlag;
    public final boolean skipFlag;

    public SyncThread(PrintManager2 app, ArbBaseActivity activity, String refGuid, boolean isPrintImage, String userGuid, boolean useThreading, PreviewLabels label) {
        this.app = app;
        this.activity = activity;
        dataName = refGuid;
        compressFlag = isPrintImage;
        folderPath = userGuid;
        sendFlag = useThreading;
        // skipFlag is always false from this constructor.
        skipFlag = false;
        source = label;
    }

    public void run() {
        try {
            PrintManager2.printBitmap(app, activity, dataName, "00000000-0000-0000-0000-000000000000", 5, compressFlag, folderPath, SettingsActivity.printRemoteSystem, sendFlag, skipFlag, source, 1);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc633", ex);
        }
    }
}
