/*
 * Holds a MapTable reference for use as an ItemSelectionAdapter callback.
 */
package app.main;

import acc.app.accapp.MapTable;

public final class MapTableRef implements acc.db.arbdatabase.ItemSelectionAdapter.Callback {
	
	public final MapTable table;
	
	public MapTableRef(MapTable table) {
		this.table = table;
	}
}
