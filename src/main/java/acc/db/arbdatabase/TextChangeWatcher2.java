/*
 * Text watcher for a SearchDialog. After each edit it passes the dialog's search text to the
 * dialog's listener, when one is set; the other two callbacks do nothing.
 */
package acc.db.arbdatabase;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher2 implements TextWatcher {

    public final SearchDialog owner;

    public TextChangeWatcher2(SearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        SearchDialog dialog = owner;

        // The text is read from editSearch rather than from the Editable passed in.
        String text = dialog.editSearch.getStr();
        SearchDialog.SearchListener listener = dialog.listener;
        if (listener != null) {
            listener.onSearchText(text);
        }
    }
}
