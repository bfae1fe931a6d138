package acc.db.arbdatabase;

import android.view.View;

/**
 * Closes the captured dialog on any click, for example OK in ShowMessageTask.
 */
public final class DismissClickListener2 implements View.OnClickListener {
    /**
     * Captures the dialog to dismiss when the button is pressed.
     * @param dialog The dialog instance to close.
     */
    public DismissClickListener2(TitledDialog dialog) {
        this.dialog = dialog;
    }

    public final TitledDialog dialog;
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
