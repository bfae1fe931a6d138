/*
 * Starts a new BackgroundJob thread each time it runs and logs a failure to start as Acc998.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class LaunchWorkerRunnable implements Runnable
{
    @Override
    public final void run()
    {
        try
        {
            new BackgroundJob().start();
        }
        catch (Exception error)
        {
            ArbGlobal.addError("Acc998", error);
        }
    }
}
