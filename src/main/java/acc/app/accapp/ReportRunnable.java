/*
 * Opens a PreviewWindow for the named report with the given BillPrinter, labels and auto-print
 * flag. In printer mode 1 for a new document, it also opens a second PreviewWindow driven by a
 * PrinterBitmap built from the stored key and the config's size and footer. Exceptions only have
 * their stack trace printed.
 */
package acc.app.accapp;

import app.main.BillPrinter;
import app.main.PreviewWindow;
import app.main.PrinterBitmap;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.PreviewLabels;

public final class ReportRunnable implements Runnable 
{
	public ReportRunnable(
            PrintManager2 printManager,
		    ArbBaseActivity context,
			String name,
			BillPrinter callback,
			PreviewLabels labels,
			boolean autPrint,
			int printerMode,
			boolean hasNew,
			String key,
			PrintManager2.PrinterConfig config)
	      {
	         table=labels;
	         callBack=callback;
	         this.context=context;
	         this.name=name;
	         sendFlag=autPrint;
	         mode=printerMode;
	         isNew=hasNew;
	         this.key=key;
	         state=config;
	         owner=printManager;
	      }
    public final String name;
    public final boolean sendFlag;
    public final int mode;
    public final boolean isNew;
    public final BillPrinter callBack;
    public final PreviewLabels table;
    public final ArbBaseActivity context;
    public final String key;
    public final PrintManager2.PrinterConfig state;
    public final PrintManager2 owner;

	@Override
	public void run() 
	  {
		   try 
	        {
    	        new PreviewWindow( 
    				    context,
    				    name,
    				    // Can be call-back or printing
    				    callBack,
    				    table,
   	                    sendFlag);
    	       
               // Print a second time when mode is 1 and the new flag is set :
	           if(mode==1&&isNew)
	            {
		 			// Print printer2 :
		 			PrinterBitmap printer=new PrinterBitmap(key,state.size,state.footer,sendFlag);
		 			// Example: mode 1 with isNew true yields two windows, the first with callBack
		 			// and this one with the PrinterBitmap; mode 0 or isNew false yields only the
		 			// first. The config state is read only on this path.
		 			new PreviewWindow( 
		    				    context,
		    				    name,
		    				    printer,
		    				    table,
		   	                    sendFlag);
	            }
            } catch (Exception e) {
    	        e.printStackTrace();
		    }
	   }
}
