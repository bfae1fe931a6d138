/*
 * A focus listener that calls matchText(true) on its DbSearchField when the field loses focus, and
 * does nothing when it gains focus.
 */
package acc.db.arbdatabase;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class FocusLostListener implements View.OnFocusChangeListener {

  public final DbSearchField field;

  public FocusLostListener(DbSearchField field) {
    this.field = field;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      return;
    }

    try {
      field.matchText(true);
    } catch (Exception ex) {
      // Errors from matching are logged and not thrown, so the focus change goes on.
      ArbGlobal.addError("DB134", ex);
    }
  }
}
