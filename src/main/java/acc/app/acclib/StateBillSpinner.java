/*
 * Fills a spinner with bill-state labels. With includeAll it copies the first four entries of
 * orderActionsWithNone, and otherwise the first three of orderActions. Both source arrays must
 * hold at least that many entries, because a shorter array throws and the error is only logged.
 */
package acc.app.acclib;

import app.main.OptionLabels;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class StateBillSpinner extends DatabaseSpinner {

    public StateBillSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void fillStateItems(ArbBaseActivity activity, boolean includeAll) {
        try {
            int[] orderTypes;

            if (includeAll) {
                orderTypes = new int[4];
                for (int i = 0; i < 4; i++)
                    orderTypes[i] = OptionLabels.orderActionsWithNone[i];
            } else {
                orderTypes = new int[3];
                for (int i = 0; i < 3; i++)
                    orderTypes[i] = OptionLabels.orderActions[i];
            }
            setItemsWithNumbers(activity, null, orderTypes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
    }

}
