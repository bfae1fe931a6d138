/*
 * Passes every focus change of a view on to the target's clickFocus, with the new focus state.
 */
package acc.db.arbdatabase;

import android.view.View;

public final class FocusChangeForwarder implements View.OnFocusChangeListener {
    public final ClearableEditText target;

    public FocusChangeForwarder(ClearableEditText target) { this.target = target; }

    @Override public final void onFocusChange(View v, boolean hasFocus) {
        target.clickFocus(hasFocus);
    }
}
