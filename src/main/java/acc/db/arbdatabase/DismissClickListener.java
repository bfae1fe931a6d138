package acc.db.arbdatabase;

import android.view.View;

/**
 * Dismisses the dialog held by the given AboutDialog on click; holder.dialog must be non-null at
 * that moment.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final AboutDialog holder;

    public DismissClickListener(AboutDialog aboutDialog) {
        this.holder = aboutDialog;
    }

    @Override
    public final void onClick(View v) {
        this.holder.dialog.dismiss();
    }
}
