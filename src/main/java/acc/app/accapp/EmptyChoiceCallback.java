/*
 * GUID-change listener that does nothing, for search fields that need a listener but no reaction.
 */
package acc.app.accapp;

import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.RowData;

public final class EmptyChoiceCallback implements DbSearchField.OnGuidSetListener {
    @Override
    public void onGuidChanged(RowData rowData, String newGuid) {
    }
}
