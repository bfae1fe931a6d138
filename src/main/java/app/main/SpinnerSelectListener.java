/*
 * Keeps the dialog's currency rate field, totalEdit, in step with the currency spinner of a
 * BaseBondAdapter. Selections are ignored while ready is false, for example before showDetails has
 * finished filling the dialog. ready is cleared while the handler works and set again afterwards,
 * even after an error, because the catch block does not rethrow.
 */
package app.main;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

    public final BaseBondAdapter owner;

    public SpinnerSelectListener(BaseBondAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        BaseBondAdapter adapter = owner;
        if (!adapter.ready) return;
        adapter.ready = false;
        try {
            // the base currency always has a rate of 1
            if (adapter.currencySpinner.selectedIndex == position) {
                // The rate field is locked at "1". lastSelected is reset so that picking another
                // currency later fetches its rate again.
                adapter.totalEdit.setEnabled(false);
                adapter.totalEdit.setText("1");
                adapter.lastSelected = -1;
            } else {
                adapter.totalEdit.setEnabled(true);
                // The stored rate is loaded only when the position differs from the last one
                // handled, so selecting the same currency again keeps a rate the user typed.
                if (adapter.lastSelected != position) {
                    adapter.lastSelected = position;
                    // The rate comes from getCurrencyRate for the chosen currency's GUID and the
                    // adapter's sourceGuid.
                    adapter.totalEdit.setText(BillingUtils.formatNumber(
                            acc.db.arbdatabase.AppDatabase.getCurrencyRate(adapter.currencySpinner.getGUID(), adapter.sourceGuid),
                            false));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc520", e);
        }
        adapter.ready = true;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
