/*
 * Keeps flags that a report reads when it fills its order-by list; the spinner is built from
 * layout XML through the two-argument constructor.
 */
package acc.app.acclib;

import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The order-by column list of a report. Each flag tells whether its column (total, price, user,
 * unit factor, barcode, notes, store name) may be offered; the report fills the list from them.
 */
public class OrderReportSpinner extends DatabaseSpinner {

	/**
	 * All flags start true, so every column is offered until a report turns one off.
	 */
	public boolean canTotal = true, isTotal = true, isPrice = true, isStoreName = true;
	public boolean canUser = true, canUnFact = true, canBarcode = true, canNotes = true;

	public OrderReportSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
