/*
 * Background worker that walks every row of the materials adapter and passes each item back to
 * addMaterial with its quantity reduced by manualQty. It then asks the UI thread to run
 * refreshMaterials(0) once. Any exception is logged under its code, and the progress dialog is
 * cancelled whether the loop finishes or fails.
 */
package acc.app.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ClearMaterialsReserveThread extends Thread
{
	public ClearMaterialsReserveThread(ListMaterials listMaterials,ProgressDialog progressDialog)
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
  	              // The first argument is qty minus manualQty: qty 10 with manualQty 4 gives 6.
  	              // The argument marked refreshFlag is false for each row.
  	              materials.addMaterial(
		                    materialItem.qty-materialItem.manualQty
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
	          ArbGlobal.addError("Acc1186",ex);
	        }
	      finally
	        {
	          progress.cancel();
	        }
	   }
}
