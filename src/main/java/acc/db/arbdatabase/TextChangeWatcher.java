/*
 * Passes edits of a ClearableEditText back to it: each change calls initViews and then setButton,
 * and afterTextChanged calls clickAfterText.
 */
package acc.db.arbdatabase;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher implements TextWatcher {
  public TextChangeWatcher(ClearableEditText owner) {
    this.owner = owner;
  }

  public final ClearableEditText owner;

  @Override
  public final void afterTextChanged(Editable s) {
    owner.clickAfterText();
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    owner.initViews();
    owner.setButton();
  }
}
