/*
 * On click, asks AppDatabase.appRestarter to show the release notes through showNewWhat, passing
 * false.
 */
package acc.db.arbdatabase;

import android.view.View;

/**
 * Shows the release notes.
 */
public final class ShowNewWhatListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        AppDatabase.appRestarter.showNewWhat(false);
    }
}
