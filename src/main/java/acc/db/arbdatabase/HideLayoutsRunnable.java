/*
 * Hides the five record-navigation layouts of a DbRecordEditor, refreshes its add, modify and
 * delete buttons, and enables the grid button unless browsing is blocked.
 */
package acc.db.arbdatabase;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Hides the record navigation bars and updates the toolbar buttons.
 */
public final class HideLayoutsRunnable implements Runnable {
    public final DbRecordEditor screen;

    public HideLayoutsRunnable(DbRecordEditor screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        try {
            DbRecordEditor rec = this.screen;
            // runOnUiThread runs the button update at once if this is already the UI thread, and
            // otherwise queues it.
            rec.runOnUiThread(new UpdateButtonsRunnable(rec));
            rec.findViewById(R.id.layoutLast).setVisibility(View.GONE);
            rec.findViewById(R.id.layoutNext).setVisibility(View.GONE);
            rec.findViewById(R.id.layoutNumber).setVisibility(View.GONE);
            rec.findViewById(R.id.layoutPrior).setVisibility(View.GONE);
            rec.findViewById(R.id.layoutFirst).setVisibility(View.GONE);
            // Only AccessLevel.Block disables the grid button; every other level enables it.
            if (rec.browseLevel == AccessLevel.Block) {
                rec.gridImage.setEnabled(false);
            } else {
                rec.gridImage.setEnabled(true);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB149", e);
        }
    }
}
