/*
 * On a row selection, opens the MapTable using the row's two extra GUIDs and its own GUID;
 * failures are logged under Acc481.
 */
package app.main;

import acc.app.accapp.MapTable;
import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.RowData;

import arb.mhm.arbstandard.ArbGlobal;

public final class MapTableListener implements ItemSelectionAdapter.OnItemSelectedListener
{
    public final MapTable table;

    public MapTableListener(MapTable table)
    {
        this.table = table;
    }

    @Override
    public void onItemSelected(final RowData row)
    {
        try
        {
            MapTable.openTable(table, row.extra0Guid, row.extra1Guid, row.guid);
        }
        catch(Exception ex) { ArbGlobal.addError("Acc481", ex); }
    }
}
