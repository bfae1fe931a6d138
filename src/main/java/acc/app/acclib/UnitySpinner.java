/*
 * Lists unit names in a spinner and turns the selection into a text value that is either a column
 * reference or a unit number.
 */
package acc.app.acclib;

import app.main.OptionLabels;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class UnitySpinner extends DatabaseSpinner {

    public UnitySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public final void fillUnityItems(ArbBaseActivity activity) {
        try {
        	setItemsWithNumbers(activity, null, OptionLabels.unitNames);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }    
    }

	/**
	 * Example: index 0 gives "Materials.DefUnit" and index 3 gives "2", so callers must accept
	 * either a column name or a number as text.
	 */
	public String getUnity() {
        int i = getIndex();

        // entry 0 is the material's default unit, the rest map to unit numbers from 0
        if (i == 0) {
            return "Materials.DefUnit";
        }
        return Integer.toString(i - 1);
    }

}
