/*
 * Long-click listener that returns true, consuming every long click without further action.
 */
package acc.db.arbdatabase;

import android.view.View;

public final class ConsumingLongClickListener implements View.OnLongClickListener {
	@Override
	public boolean onLongClick(View view) {
		return true;
	}
}
