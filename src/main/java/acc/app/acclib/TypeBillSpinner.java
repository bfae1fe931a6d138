/*
 * Fills a spinner with translated bill-type labels: the first five entries of orderTypesWithNone
 * when includeAll is set, and otherwise the first four of orderTypes. Unlike the other spinners,
 * it translates each label itself and passes the string array to loadAdapter instead of calling
 * setItemsWithNumbers. Any exception, such as a source array shorter than the count, is logged and
 * not thrown.
 */
package acc.app.acclib;

import app.main.OptionLabels;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class TypeBillSpinner extends DatabaseSpinner {

    public TypeBillSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void fillTypeItems(ArbBaseActivity activity, boolean includeAll) {
        String[] arrTemp;
        try {
            if (includeAll) {
                arrTemp = new String[5];
                for (int i = 0; i < 5; i++)
                    arrTemp[i] = AppDatabase.translate(OptionLabels.orderTypesWithNone[i]);
                loadAdapter(activity, null, null, null, arrTemp, null);
            } else {
                arrTemp = new String[4];
                for (int i = 0; i < 4; i++)
                    arrTemp[i] = AppDatabase.translate(OptionLabels.orderTypes[i]);
                loadAdapter(activity, null, null, null, arrTemp, null);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
    }

}
