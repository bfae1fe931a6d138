/*
 * Runs one print through PrintManager2.printBitmap on a thread of its own, passing the stored
 * GUID, user, flags and labels, along with the remote-system setting as it stands when the thread
 * runs. Any exception is caught and logged under Acc1191, so it never escapes the thread.
 */
package app.main;

import acc.app.accapp.PrintManager2;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.PreviewLabels;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Prints the bill (print type 2; OrderSyncThread passes 1, the order) off the UI thread on the user's printer; the flags pass through to the print as
 * its image, user, online and preview settings.
 */
public class DocumentSyncThread extends Thread {
    public final PrintManager2 printManager;
    public final SyncActivity2 activity;
    public final String guid;
    public final boolean isPrintImage;
    public final String userGuid;
    public final boolean useThreading;
    public final boolean isOnline;
    public final PreviewLabels labels;
    /**
     * Print kind handed to printBitmap; the public constructor always sets it to 2, and only code
     * in app.main can choose another through the package-private constructor.
     */
    private final int printType;

    public DocumentSyncThread(PrintManager2 printManager, SyncActivity2 activity, String guid, boolean isPrintImage, String userGuid,
                   boolean useThreading, boolean isOnline, PreviewLabels labels) {
        this(printManager, activity, guid, isPrintImage, userGuid, useThreading, isOnline, labels, 2);
    }

    /**
     * All fields are final and set once here, before start, so run reads them without any locking.
     */
    DocumentSyncThread(PrintManager2 printManager, SyncActivity2 activity, String guid, boolean isPrintImage, String userGuid,
                   boolean useThreading, boolean isOnline, PreviewLabels labels, int printType) {
        this.printManager = printManager;
        this.activity = activity;
        this.guid = guid;
        this.isPrintImage = isPrintImage;
        this.userGuid = userGuid;
        this.useThreading = useThreading;
        this.isOnline = isOnline;
        this.labels = labels;
        this.printType = printType;
    }

    @Override
    public void run() {
        try {
            // SettingsActivity.printRemoteSystem is read when the thread runs, not when it is
            // built, so a change made between construction and start still applies; the all-zero
            // GUID and the trailing 1 are always passed as they are.
            PrintManager2.printBitmap(printManager, activity, guid, "00000000-0000-0000-0000-000000000000", printType, isPrintImage,
                    userGuid, SettingsActivity.printRemoteSystem, useThreading, isOnline, labels, 1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1191", e);
        }
    }
}
