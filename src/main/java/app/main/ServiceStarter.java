package app.main;

import arb.mhm.arbstandard.ArbGlobal;

// Starts the printer loader thread on the UI thread.
public final class ServiceStarter
{
    /**
     * Constructing this posts the loader start to the UI thread. Failures there are logged as
     * "Acc276" and not thrown.
     */
    public ServiceStarter()
    {
        AppContext.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try { new PrinterLoader().start(); }
                catch(Exception ex) { ArbGlobal.addError("Acc276", ex); }
            }
        });
    }
}
