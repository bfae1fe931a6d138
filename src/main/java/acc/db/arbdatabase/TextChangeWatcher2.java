package acc.db.arbdatabase;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher2 implements TextWatcher {

    public final SearchDialog owner;

    public TextChangeWatcher2(SearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        SearchDialog dialog = owner;

        String text = dialog.editSearch.getStr();
        SearchDialog.SearchListener listener = dialog.listener;
        if (listener != null) {
            listener.onSearchText(text);
        }
    }
}
