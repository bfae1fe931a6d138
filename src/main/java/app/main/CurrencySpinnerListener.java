/*
 * Re-expresses the selected material's quantity in the unit just picked in the spinner and shows
 * it in the adapter's quantity field. The quantity and unit stored in the item are left unchanged.
 */
package app.main;

import acc.app.accapp.MaterialListAdapter;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

public final class CurrencySpinnerListener implements AdapterView.OnItemSelectedListener {

    public final MaterialListAdapter owner;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        MaterialListAdapter adapt = owner;
        try {
            UnitAdapter unityAdapter = adapt.unityAdapter;
            if (unityAdapter != null) {
                MaterialListAdapter.MaterialItem materialItem = adapt.items[adapt.selectedPosition];
                double qty = materialItem.qty;
                // If the picked unit is the stored one, qty is shown as is. Otherwise it is qty
                // times the old unit's factor over the new one; for example, 2 at factor 12 moved
                // to factor 1 shows 24.
                if (materialItem.unityId == pos)
                    adapt.qtyEdit.setText(BillingUtils.formatPriceDecimals(qty, false));
                else {
                    double qty2;
                    qty2 = qty * unityAdapter.getFactor(materialItem.unityId) / unityAdapter.getFactor(pos);
                    adapt.qtyEdit.setText(BillingUtils.formatPriceDecimals(qty2, false));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc461", e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public CurrencySpinnerListener(MaterialListAdapter materialListAdapter) {
        super();
        this.owner = materialListAdapter;
    }
}
