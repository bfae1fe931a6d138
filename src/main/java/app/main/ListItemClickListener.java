/*
 * Item click handler for a PosItemAdapter. Clicking a new row selects it. Clicking the selected
 * row again opens the edit dialog only when the adapter is read-only and the row lies in 0 to
 * itemCount - 1.
 */
package app.main;

import android.view.View;
import android.widget.AdapterView;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {

	public final PosItemAdapter owner;
	
	public ListItemClickListener(PosItemAdapter owner) {
		
		this.owner = owner;
	}
	
	@Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

		if (owner.selectedRow != position) {
			
			owner.selectRow(position);
			
		} else if(owner.readOnly && owner.selectedRow >= 0 && owner.selectedRow < owner.itemCount) {
			owner.showEditDialog();
		}

	}
};
