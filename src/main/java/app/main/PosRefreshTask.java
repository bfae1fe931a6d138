/*
 * Refreshes a touch point-of-sale screen: in modify mode it applies pending changes, otherwise it
 * loads the record for the stored GUID and position, and then it redraws the views. Exceptions go
 * to ArbGlobal.addError as Acc270.
 */
package app.main;

import acc.app.accapp.PosTouchBase;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosRefreshTask implements Runnable
{
	public final PosTouchBase base;
	public final String guid;
	public final int position;
	public PosRefreshTask(PosTouchBase base, String guid, int position) 
	{
		this.base = base;
		this.guid = guid;
		this.position = position;
	}
	
	@Override
	public void run() 
	{
		final PosTouchBase base = this.base;
    	try
    	{
            if (base.patternSettings.modifyMode) base.applyChanges();
            else base.loadRecord(guid, position);
            base.refreshViews();
    	}
    	catch (Exception ex)
    	{
    		ArbGlobal.addError("Acc270", ex);
    	}
	}
}
