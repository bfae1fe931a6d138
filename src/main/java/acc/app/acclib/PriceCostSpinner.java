/*
 * Builds a spinner list from fixed label resources. Entry 0 is the "none" label, so spinner index
 * i+1 shows costMethodsAndLevels[i]. Any failure is logged under an error code and not thrown,
 * which leaves the spinner unfilled.
 */
package acc.app.acclib;

import app.main.OptionLabels;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class PriceCostSpinner extends DatabaseSpinner {

    public PriceCostSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	 public final void fillCostItems(ArbBaseActivity activity) {
	        try {
	            // first entry is "none", followed by the cost methods
	            int[] arrTemps = new int[OptionLabels.costMethodsAndLevels.length + 1];
	            arrTemps[0] = R.string.none;
	            for (int i = 0; i < OptionLabels.costMethodsAndLevels.length; i++) {
	                arrTemps[i + 1] = OptionLabels.costMethodsAndLevels[i];
	            }
	            setItemsWithNumbers(activity, null, arrTemps);
	        } catch (Exception e) {
	            ArbGlobal.addError("Acc229", e);
	        }
	    }

}
