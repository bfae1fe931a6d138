/*
 * Dialog click handler that clears the export mark from every PosBonds row that was exported under
 * the bond now shown, then reloads and redraws that bond.
 */
package app.main;

import acc.app.accapp.Bonds;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

public final class BondsClearListener
        implements DialogInterface.OnClickListener
{
    public final acc.app.accapp.Bonds bonds;

    public BondsClearListener(acc.app.accapp.Bonds bonds)
    {
        this.bonds = bonds;
    }

    /**
     * which is not checked, so every button this listener is attached to triggers the clearing.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        acc.app.accapp.Bonds localBonds = bonds;
        try
        {
            // The update must run before reloadData so the reloaded bond shows these rows as not
            // exported.
            acc.db.arbdatabase.AppDatabase.getDB().execSQL("update PosBonds" + " set IsExport = 0, ExportGUID = '00000000-0000-0000-0000-000000000000'" + " where ExportGUID = '" + localBonds.currentGuid + "'");

            // Reloads by both currentGuid and currentId, so the screen reads the rows just updated
            // before refreshView redraws it.
            localBonds.loadRecordById(localBonds.currentGuid, localBonds.currentId);
            localBonds.refreshView();
        } catch (Exception localException) {
            ArbGlobal.addError("Acc901", localException);
        }
    }
}
