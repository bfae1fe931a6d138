/*
 * Two-row popup menu for a DbRecordEditor: refresh re-saves every record in turn, exit closes the
 * editor. show stores the target before the base menu runs, and setSizeTextView needs that target.
 */
package acc.db.arbdatabase;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

import com.taldavik.delivery.R;

public final class ProcessorMenu extends ArbMenu {
    public DbRecordEditor target;

    public void show(DbRecordEditor target, View view) {
        this.target = target;
        super.execute(target, view);
    }

    @Override
    public void setSizeTextView(TextView textView) {
        AppUtil.applyTextSize(target, textView);
    }

    @Override
    public void startMenu() {
        menu = AppUtil.getMenu("menu");
        addRow(0, AppUtil.getLang(R.string.acc_refresh));
        addRow(1, AppUtil.getLang(R.string.acc_exit));
    }

    @Override
    public void clickMenu(int idd) {
        int currentNumber = 0;

        if (idd == 0) {
            try {
                target.loadFirstRecord(false);
                // Starting one below the current id forces the first pass of the loop.
                currentNumber = target.currentId - 1;

                // Ends when loadNextRecord leaves currentId unchanged. With ids 1, 2, 3, records
                // 1, 2 and 3 are each updated once, and the loop stops when moving past 3 keeps
                // the id at 3.
                while (currentNumber != target.currentId) {
                    currentNumber = target.currentId;
                    ArbGlobal.addMes("currentNumber00:" + Integer.toString(target.currentId));
                    target.update(false, false);
                    target.loadNextRecord(false);
                    ArbGlobal.addMes("currentNumber01:" + Integer.toString(target.currentId));
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB162", ex);
            } finally {
                // Always returns to the first record, even after an error.
                target.loadFirstRecord(false);
            }
        } else if (idd == 1) {
            target.finish();
        }
    }
}
