/*
 * Prints a bill on a background thread. run passes the values captured by the constructor,
 * unchanged, to PrintManager2.printBitmap. Along with them it passes the all-zero GUID, the fixed
 * values 8 and 1, and the current printRemoteSystem setting. Any exception from printing is logged
 * and not rethrown.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosSaveThread extends Thread
{
    public final acc.db.arbdatabase.ArbBaseActivity context;
    public final acc.app.accapp.PrintManager2 printManager;
    public final String userGuid;
    public final String posGuid;
    public final boolean isPrintImage;
    public final acc.db.arbdatabase.PreviewLabels previewLabels;
    public final boolean useThreading;
    public final boolean isOnline;

    /**
     * The PosRecord is kept in a field of type ArbBaseActivity.
     */
    public PosSaveThread(acc.app.accapp.PrintManager2 printManager, PosRecord context, String posGuid, boolean isPrintImage, String userGuid, boolean useThreading, boolean isOnline, acc.db.arbdatabase.PreviewLabels previewLabels)
    {
        this.printManager = printManager;
        this.context = context;
        this.posGuid = posGuid;
        this.isPrintImage = isPrintImage;
        this.userGuid = userGuid;
        this.useThreading = useThreading;
        this.isOnline = isOnline;
        this.previewLabels = previewLabels;
    }

    /**
     * printRemoteSystem is read when the thread runs, not when it is built, so a setting change
     * made between construction and run takes effect.
     */
    @Override
    public final void run()
    {
        try
        {
            // Argument order must match printDocument's parameter list. isPrintImage, userGuid, useThreading,
            // isOnline and previewLabels are passed through unchanged.
            acc.app.accapp.PrintManager2.printBitmap(printManager, context, posGuid, "00000000-0000-0000-0000-000000000000", 8, isPrintImage, userGuid, acc.app.accapp.SettingsActivity.printRemoteSystem, useThreading, isOnline, previewLabels, 1);
        } catch (Exception localException) {
            ArbGlobal.addError("Acc263", localException);
        }
    }
}
