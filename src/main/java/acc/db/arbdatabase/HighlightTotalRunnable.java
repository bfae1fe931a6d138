/*
 * Writes a number into the editor's numberEdit field and sets its colour: red when highlight is
 * set, black otherwise. Nothing happens when the editor has no numberEdit. Exceptions are logged
 * instead of thrown.
 */
package acc.db.arbdatabase;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbGlobal;

public final class HighlightTotalRunnable implements Runnable {
    public final boolean highlight;
    public final DbRecordEditor owner;
    public final int value;

    public HighlightTotalRunnable(DbRecordEditor dbRecordEditor, int value, boolean highlight) {
        this.owner = dbRecordEditor;
        this.value = value;
        this.highlight = highlight;
    }

    @Override
    public final void run() {
        DbRecordEditor owner = this.owner;
        try {
            if (owner.numberEdit != null) {
                int intValue =  this.value;
                // The value -1 clears the field, so -1 can never be displayed as a number.
                if (intValue == -1) {
                    owner.numberEdit.setText("");
                } else {
                    owner.numberEdit.setInt(intValue);
                }
                // The colour is applied on every run, so a later false resets an earlier red.
                if (highlight) {
                    owner.numberEdit.setTextColor(Color.RED);
                } else {
                    owner.numberEdit.setTextColor(Color.BLACK);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB502", e);
        }
    }
}
