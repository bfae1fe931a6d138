/*
 * Click listener that dismisses the TitledDialog it was given whenever its view is clicked.
 */
package acc.db.arbdatabase;

import android.view.View;

public final class DismissClickListener3 implements View.OnClickListener {
    public final TitledDialog dialog;

    public DismissClickListener3(TitledDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
