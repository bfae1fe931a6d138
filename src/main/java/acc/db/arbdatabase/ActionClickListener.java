/*
 * Forwards every click on its view to AppDatabase.handleAction, whichever view fires it.
 */
package acc.db.arbdatabase;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        AppDatabase.handleAction();
    }
}
