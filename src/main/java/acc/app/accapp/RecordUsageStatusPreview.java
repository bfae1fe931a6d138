/*
 * Rewrites each row of the record usage preview before it is shown. The label column becomes a
 * "name: number" caption taken from the first filled name column, the text colour comes from a
 * coded column, and GUIDs from fixed columns are attached to the row.
 */
package acc.app.accapp;

import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppDatabase;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class RecordUsageStatusPreview extends ReportPreview {
	
	@Override
	public void setAdapter(ReportPreviewAdapter adapter) {
		try {
			for (int i = 0; i < adapter.cells[1].length; i++) {
				// Name columns are tried in the order 12, 16, 18, 14, and the first non-empty one
				// wins. For example, an empty cells[12] with cells[16] "Sales" and cells[15] "42"
				// gives "Sales: 42" in column 1 and "42" in column 0.
				if (!adapter.cells[12][i].equals("")) {
					adapter.cells[1][i] = adapter.cells[12][i] + ": " + adapter.cells[11][i];
					adapter.cells[0][i] = adapter.cells[11][i];
				}
				else if (!adapter.cells[16][i].equals("")) {
					adapter.cells[1][i] = adapter.cells[16][i] + ": " + adapter.cells[15][i];
					adapter.cells[0][i] = adapter.cells[15][i];
				}
				else if (!adapter.cells[18][i].equals("")) {
					adapter.cells[1][i] = adapter.cells[18][i] + ": " + adapter.cells[17][i];
					adapter.cells[0][i] = adapter.cells[17][i];
				}
				else if (!adapter.cells[14][i].equals("")) {
					adapter.cells[1][i] = adapter.cells[14][i] + ": " + adapter.cells[13][i];
					adapter.cells[0][i] = adapter.cells[13][i];
				}
				else {
					// When every name column is empty, column 1 is replaced by
					// AppDatabase.getTableName of its own value.
					adapter.cells[1][i] = AppDatabase.getTableName(adapter.cells[1][i]);
				}
				
				// Code 2 gives red, 1 gives the fixed ARGB colour, and anything else gives black.
				int colorNum = ArbConvert.StrToInt(adapter.cells[10][i]);
				if (colorNum == 2) {
					adapter.textColors[i] = Color.RED;
				}
				else if (colorNum == 1) {
					adapter.textColors[i] = 0xFF3939FF;
				}
				else {
					adapter.textColors[i] = Color.BLACK;
				}
				
				adapter.setBondGuid(i, adapter.cells[19][i]);
				adapter.setEntryGuid(i, adapter.cells[21][i]);
				adapter.rows[i].orderGuid = adapter.cells[20][i];
				adapter.rows[i].posGuid = adapter.cells[22][i];
			}
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc362", ex);
		}
	}
}
