/*
 * Two-step row selection. A tap on a different row makes it the selected row and redraws the
 * adapter. A tap on the row that is already selected opens its details instead, and any failure
 * there is logged.
 */
package app.main;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

public final class GroupItemClickListener implements AdapterView.OnItemClickListener {
	public final BondEntryAdapter owner;

	public GroupItemClickListener(BondEntryAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (owner.selectedRow != position) {
			owner.selectedRow = position;
			owner.notifyDataSetChanged();
		} else {
			try {
				owner.showDetails();
			} catch (Exception ex) {
				ArbGlobal.addError("Acc535", ex);
			}
		}
	}
}
