/*
 * Lists CurrencyAdapter's currencies once refreshList has been called with the screen, and turns
 * the selected one into card values through CurrencyCard.fill.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Spinner of the predefined currencies (CurrencyAdapter) on the currency card; the picked one fills
 * the card.
 */
public class ArbDbCurrencySetupSpinner extends Spinner {

	public CurrencyAdapter adapter;

	public ArbDbCurrencySetupSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refreshList(ArbBaseActivity activity) {
		try {
			// A new adapter is made on every call, so the selection starts over.
			adapter = new CurrencyAdapter(activity);
			setAdapter(adapter);
		} catch (Exception e) {
			ArbGlobal.addError("DB062", e);
		}
	}

	/** The picked currency with its card fields filled, or null when none is picked. */
	public CurrencyCard getCurrencyCard() {
		int i = getSelectedItemPosition();
		// Covers no selection (a negative position), positions beyond the adapter's count, and
		// positions without an entry.
		if (adapter == null || i < 0 || i >= adapter.count || adapter.currencies[i] == null) return null;
		// fill writes into the list entry itself and returns that entry, not a copy.
		return adapter.currencies[i].fill();
	}
}
