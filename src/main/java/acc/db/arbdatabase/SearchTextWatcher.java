/*
 * Reloads the search dialog's results with the box's current text after every edit; the other two
 * callbacks do nothing.
 */
package acc.db.arbdatabase;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {
    public final DbSearchDialog searchDialog;
    public final ArbDBEditText searchBox;

    @Override
    public final void afterTextChanged(Editable editable) {
        String query = this.searchBox.getStr();
        // Runs once per change, so each keystroke issues a new query.
        this.searchDialog.loadResults(query);
    }

    /**
     * The editor is stored as its DbSearchDialog base, so the watcher uses only loadResults.
     */
    public SearchTextWatcher(DbRecordEditor dialog, ArbDBEditText searchBox) {
        this.searchDialog = dialog;
        this.searchBox = searchBox;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int countMin) {
    }
}
