/*
 * Background worker that loads the printer configuration stored under key and prints the given
 * BillPrinter through printBitmaps on the target activity; failures are logged, not rethrown.
 */
package acc.app.accapp;

import app.main.BillPrinter;

import acc.db.arbdatabase.ArbBaseActivity;

import arb.mhm.arbstandard.ArbGlobal;

public final class QueryThread extends Thread
{


    public final BillPrinter source;
    public final boolean overwrite;
    public final ArbBaseActivity target;
    public final PrintManager2 printManager;
    public final String key;

    public QueryThread(PrintManager2 printManager, BillPrinter job, ArbBaseActivity activity, String key, boolean overwrite)
    {
    	
    	this.printManager=printManager;
        this.key=key;
    	this.overwrite=overwrite;
        target=activity;
        source=job;
    }
    
    public void run() 
    {
        try {
          PrintManager2.PrinterConfig t=PrintManager2.loadPrinterConfig(key);
          // When overwrite is set, companyType becomes 1, the value ProcessRunnable checks to skip
          // opening the cash drawer.
          if(overwrite)t.companyType=1;
          printManager.printBitmaps(target, source, t, false,1, false);
        }catch(Exception ex)
         {
           ArbGlobal.addError("Acc596",ex);
         };
     }

}
