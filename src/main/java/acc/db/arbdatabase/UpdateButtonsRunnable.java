/*
 * Sets the add, modify and delete buttons of a DbRecordEditor from whether a record is loaded.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Enables toolbar buttons according to the current record state.
 */
public final class UpdateButtonsRunnable implements Runnable {
    public final DbRecordEditor screen;

    public UpdateButtonsRunnable(DbRecordEditor screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        try {
            DbRecordEditor rec = this.screen;
            // A negative currentId counts as no record: add is enabled and modify and delete are
            // disabled; any id of 0 or more gives the reverse.
            boolean empty = rec.currentId < 0;
            boolean disableAdd = !empty;
            boolean enableDelete = !empty ? true : false;
            rec.addImage.setEnabled(empty);
            rec.modifiedImage.setEnabled(disableAdd);
            rec.deleteImage.setEnabled(enableDelete);
        } catch (Exception e) {
            ArbGlobal.addError("DB014", e);
        }
    }
}
