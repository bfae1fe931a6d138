/*
 * Declares a DatabaseSpinner subclass with only the layout-inflation constructor and no behaviour
 * of its own.
 */
package acc.app.acclib;

import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class WaiterTypeSpinner extends DatabaseSpinner{

	public WaiterTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
