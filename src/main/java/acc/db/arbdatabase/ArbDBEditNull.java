/*
 * Adds nothing to ArbDBEditText except the constructor a layout uses to create it with its
 * attributes.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

/** Edit whose empty text stands for "no value". */
public class ArbDBEditNull extends ArbDBEditText {

	public ArbDBEditNull(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
