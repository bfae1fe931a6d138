package app.main;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runs the POS print call off the UI thread. Any exception is logged as Acc263 and not rethrown,
 * so the code that started the thread never learns of a failure.
 */
public final class PosSaveThread extends Thread
{
    public final acc.db.arbdatabase.ArbBaseActivity db;
    public final acc.app.accapp.PrintManager2 dialogHost;
    public final String notes;
    public final String posGuid;
    public final boolean saveFlag;
    public final acc.db.arbdatabase.PreviewLabels host;
    public final boolean flagOne;
    public final boolean flagTwo;

    public PosSaveThread(acc.app.accapp.PrintManager2 printManager, PosRecord context, String posGuid, boolean isPrintImage, String userGuid, boolean useThreading, boolean isOnline, acc.db.arbdatabase.PreviewLabels previewLabels)
    {
        dialogHost = printManager;
        db = context;
        this.posGuid = posGuid;
        saveFlag = isPrintImage;
        notes = userGuid;
        flagOne = useThreading;
        flagTwo = isOnline;
        host = previewLabels;
    }

    @Override
    public final void run()
    {
        try
        {
            // Argument order must match printDocument's parameter list. saveFlag, notes, flagOne,
            // flagTwo and host are passed through unchanged.
            acc.app.accapp.PrintManager2.printBitmap(dialogHost, db, posGuid, "00000000-0000-0000-0000-000000000000", 8, saveFlag, notes, acc.app.accapp.SettingsActivity.printRemoteSystem, flagOne, flagTwo, host, 1);
        } catch (Exception localException) {
            ArbGlobal.addError("Acc263", localException);
        }
    }
}
