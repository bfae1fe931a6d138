/*
 * Decides how a DbRecordEditor closes. If the server is connected and the editor has both a saved
 * transaction and unsaved changes, it clears the saved flag and syncs after close. Otherwise it
 * just quits. Errors are logged under one code.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

public final class QuitAfterCheckTask implements Runnable
{
    public final DbRecordEditor owner;

    public QuitAfterCheckTask(DbRecordEditor owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        try
        {
            boolean lastCodeOk = AppOptions.isServerConnected();
            try
            {
                if (lastCodeOk && owner.transactionSaved && owner.changed)
                {
                    // The flag is cleared before syncing, so a second run of this task falls
                    // through to quit instead of syncing again.
                    owner.transactionSaved = false;
                    owner.syncAfterClose();
                }
                else
                {
                    owner.quit();
                }
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("DB031", ex);
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB031", ex);
        }
    }
}
