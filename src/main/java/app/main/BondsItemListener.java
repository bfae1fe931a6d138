/*
 * Handles a row picked in a bonds search list by opening the BondsPos screen for that row's GUID.
 * The BondsPatternsGUID stored in the PosBonds table for the same GUID is passed along, and the
 * search dialog is then dismissed.
 */
package app.main;

import acc.app.accapp.Bonds;
import acc.app.accapp.BondsPos;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SearchDialog;

import android.content.Intent;

import arb.mhm.arbstandard.ArbGlobal;

public final class BondsItemListener implements ItemSelectionAdapter.OnItemSelectedListener
	{
		public final Bonds activity;
		public final SearchDialog callback;
		public BondsItemListener(Bonds activity, SearchDialog callback)
		{
			this.activity = activity;
			this.callback = callback;
		}
		@Override
		public final void onItemSelected(RowData row)
		{
			Bonds activity = this.activity;
			try {
				final String guid = row.guid;
				Intent intent = new Intent(activity, BondsPos.class);
				intent.putExtra("GUID", guid);
				// Quotes are doubled so the value cannot end the SQL literal
				String guidPatterns = AppDatabase.getSql().getValueGuid("PosBonds", "BondsPatternsGUID", "GUID = '" + String.valueOf(guid).replace("'", "''") + "'");
				intent.putExtra("PatternsGUID", guidPatterns);
				activity.startActivity(intent);
				// The dialog is closed only after the screen starts; if the lookup or the launch
				// throws, it stays open and the error is logged as Acc149.
				callback.dismiss();
			} catch (Exception ex) {
				ArbGlobal.addError("Acc149", ex);
			}
		}
	}
