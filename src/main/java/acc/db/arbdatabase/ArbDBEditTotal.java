/*
 * Adds nothing to ArbDBEditText except the constructor a layout uses to create it.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

/** Edit of an amount or total. */
public class ArbDBEditTotal extends ArbDBEditText {

	public ArbDBEditTotal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
