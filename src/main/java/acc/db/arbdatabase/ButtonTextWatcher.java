/*
 * Refreshes the given ArbDbButton on every text change of the field it watches; the before and
 * after callbacks do nothing.
 */
package acc.db.arbdatabase;

import android.text.Editable;
import android.text.TextWatcher;

public final class ButtonTextWatcher implements TextWatcher {
    public final ArbDbButton button;

    public ButtonTextWatcher(ArbDbButton button) {
        this.button = button;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called once per edit, so the button follows each keystroke.
        button.refresh();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Not used
    }
}
