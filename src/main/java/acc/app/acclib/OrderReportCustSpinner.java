/*
 * Declares a DatabaseSpinner subclass that adds no behaviour of its own beyond the inflation
 * constructor.
 */
package acc.app.acclib;

import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class OrderReportCustSpinner extends DatabaseSpinner {

	public OrderReportCustSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
}
