/*
 * Adds getStr, the field's current text as a String, to ArbCompatEditText; both constructors only
 * pass their arguments on.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

public class ArbEditText extends ArbCompatEditText {

	public ArbEditText(Context context) {
		super(context);
	}

	public ArbEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getStr() {
		return getText().toString();
	}
}
