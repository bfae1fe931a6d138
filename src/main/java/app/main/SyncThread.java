/*
 * Runs PrintManager2.printBitmap on a background thread with the values captured at construction;
 * errors are logged under Acc633.
 */
package app.main;

import acc.app.accapp.PrintManager2;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.PreviewLabels;

import arb.mhm.arbstandard.ArbGlobal;

public final class SyncThread extends Thread {
    public final PreviewLabels label;
    public final PrintManager2 printManager;
    public final ArbBaseActivity activity;
    public final String refGuid;
    public final boolean isPrintImage;
    public final String userGuid;
    public final boolean useThreading;
    public final boolean isOnline;

    /**
     * All values are stored as given with no checks, so nulls reach printBitmap unchanged.
     */
    public SyncThread(PrintManager2 printManager, ArbBaseActivity activity, String refGuid, boolean isPrintImage, String userGuid, boolean useThreading, PreviewLabels label) {
        this.printManager = printManager;
        this.activity = activity;
        this.refGuid = refGuid;
        this.isPrintImage = isPrintImage;
        this.userGuid = userGuid;
        this.useThreading = useThreading;
        // isOnline is always false from this constructor.
        isOnline = false;
        this.label = label;
    }

    public void run() {
        try {
            // SettingsActivity.printRemoteSystem is read when the thread runs, not when it is
            // built, so a change made in between applies; the other literal arguments are the same
            // on every run.
            PrintManager2.printBitmap(printManager, activity, refGuid, "00000000-0000-0000-0000-000000000000", 5, isPrintImage, userGuid, SettingsActivity.printRemoteSystem, useThreading, isOnline, label, 1);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc633", ex);
        }
    }
}
