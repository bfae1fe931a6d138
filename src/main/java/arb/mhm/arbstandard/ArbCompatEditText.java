package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The library's text field, base of the app's edit views.
 */
public class ArbCompatEditText extends EditText {

	public ArbCompatEditText(Context context) {
		super(context);
	}

	public ArbCompatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
