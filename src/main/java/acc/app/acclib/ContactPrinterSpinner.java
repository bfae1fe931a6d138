/*
 * Declares a spinner view that adds nothing to DatabaseSpinner beyond its inflation constructor.
 */
package acc.app.acclib;

import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class ContactPrinterSpinner extends DatabaseSpinner{

	public ContactPrinterSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
