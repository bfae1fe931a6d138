/*
 * Background worker that walks every row of the materials adapter and passes each item back to
 * addMaterial with its full qty, unit id and unit factor, then hands one refreshMaterials(0) call
 * to runOnUiThread; exceptions are logged rather than rethrown.
 */
package acc.app.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ClearMaterialsThread extends Thread
{
	public ClearMaterialsThread(ListMaterials listMaterials,ProgressDialog progressDialog)
	     {
		   materials=listMaterials;
		   progress=progressDialog;
	     }
    public final ListMaterials materials;
    public final ProgressDialog progress;
	public void run() 
	  {
	      try
	      {

              for(int row=0;row<materials.adapter.count;row++)
	            {
	              ArbGlobal.addMes("clearAllMaterials:"+Integer.toString(row));
  	              MaterialListAdapter.MaterialItem materialItem=materials.adapter.items[row];
  	              materials.addMaterial(
		                    materialItem.qty
							, materialItem					
		                    // row
		                    ,row
		                    ,materialItem.unityId
		                    // UnitFact
		                    ,materialItem.unitFact
		                    // refreshFlag
		                    ,false);	   								

	            }

              // Refresh :
	          materials.runOnUiThread(new Runnable()
	  		         {
     					public void run() 
     					{
         					materials.refreshMaterials(0);
     					}
     					});
 	      }
 	     catch(Exception ex)
	        {
	          ArbGlobal.addError("Acc1187",ex);
	        }
	      finally
	        {
	          // This runs on success and failure alike, so the dialog closes even if a row throws;
	          // the refresh posted to the UI thread may still be pending at this point.
	          progress.cancel();
	        }
	   }
}
