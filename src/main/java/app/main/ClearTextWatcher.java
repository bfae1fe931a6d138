/*
 * Empties the owning adapter's credit field whenever the watched text changes, but only while the
 * adapter's ready flag is set.
 */
package app.main;

import android.text.Editable;
import android.text.TextWatcher;

public final class ClearTextWatcher implements TextWatcher {
    public final BaseBondAdapter owner;

    public ClearTextWatcher(BaseBondAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (owner.ready) {
            // ready is cleared around setText so that watchers checking the same flag ignore this
            // programmatic change, and it is restored right after.
            owner.ready = false;
            owner.creditEdit.setText("");
            owner.ready = true;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
