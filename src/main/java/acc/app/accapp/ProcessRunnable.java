package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Opens the cash drawer of the printer that findOrCreatePrinter returns for the config. Failures are logged,
 * not rethrown.
 */
public final class ProcessRunnable implements Runnable 
{
	public ProcessRunnable(PrintManager2 printManager,PrintManager2.PrinterConfig config)
	      {
	         owner=printManager;
	         state=config;
	      }
    public final PrintManager2 owner;
    public final PrintManager2.PrinterConfig state;

	@Override
	public void run() 
	  {
		  try{
                 // Skipped when the company type is 1 :
                 if(state.companyType!=1)
	               {
	                  PrintManager2.findOrCreatePrinter(owner,state).openDrawerAsync();
	               }
	        } catch(Exception ex)
		       {
		         ArbGlobal.addError("Acc345",ex);
		       }	
	   }
}
