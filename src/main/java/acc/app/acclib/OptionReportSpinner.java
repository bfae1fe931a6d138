/*
 * Fills a spinner with three in/out sign options passed to setItemsWithNumbers, in the order
 * listed; a failure is logged through ArbGlobal.addError instead of being thrown.
 */
package acc.app.acclib;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class OptionReportSpinner extends DatabaseSpinner {

	public OptionReportSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public final void fillOptions(ArbBaseActivity dataSource) {
		try {
			setItemsWithNumbers(dataSource, null, new int[]
					{R.string.in_positive_out_positive,
					R.string.in_positive_out_negative, 
					R.string.in_negative_out_positive	});		
		} catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}		
	}
}
