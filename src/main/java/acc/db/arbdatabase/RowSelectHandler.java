package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Passes the selected row's number and GUID to the search dialog and closes it.
 */
public final class RowSelectHandler implements ItemSelectionAdapter.OnItemSelectedListener {
	public final DbSearchDialog screen;

	public RowSelectHandler(DbSearchDialog screen) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(RowData rowData) {
		// The dialog closes only after onItemSelected2 returns; if it throws, the error is logged
		// and the dialog stays open.
		try {
			screen.onItemSelected2(rowData.number, rowData.guid);
			screen.dialog.dismiss();
		} catch (final Exception e) {
			ArbGlobal.addError("DB025", e);
		}
	}
}
