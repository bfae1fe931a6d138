/*
 * Adds nothing of its own. It passes every argument unchanged to DocumentSyncThread and appends
 * print type 1 as the last argument, so the base class does all the threading and printing.
 */
package app.main;

import acc.app.accapp.PrintManager2;
import acc.db.arbdatabase.PreviewLabels;

/**
 * Prints the order (print type 1, the POS bill) off the UI thread on the user's printer; the flags pass through to the print as
 * its image, user, online and preview settings.
 */
public final class OrderSyncThread extends DocumentSyncThread {
    public OrderSyncThread(PrintManager2 printManager, SyncActivity2 activity, String guid, boolean isPrintImage, String userGuid,
                   boolean useThreading, boolean isOnline, PreviewLabels labels) {
        super(printManager, activity, guid, isPrintImage, userGuid, useThreading, isOnline, labels, 1);
    }
}
