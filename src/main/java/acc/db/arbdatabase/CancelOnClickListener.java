/*
 * Click listener that cancels the given titled dialog whenever the view it is attached to is
 * clicked.
 */
package acc.db.arbdatabase;

import android.view.View;

public final class CancelOnClickListener implements View.OnClickListener {

    public final TitledDialog dialog;

    public CancelOnClickListener(TitledDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
