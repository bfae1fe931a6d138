package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The library's drop-down list, base of the app's spinners.
 */
public class ArbCompatSpinner extends Spinner {

	public ArbCompatSpinner(Context context) {
		super(context);
	}

	public ArbCompatSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
