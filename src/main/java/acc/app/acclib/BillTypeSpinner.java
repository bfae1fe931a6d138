package acc.app.acclib;

import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds nothing to DatabaseSpinner; kept as its own class for use in layouts.
 */
public class BillTypeSpinner extends DatabaseSpinner{

	public BillTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
