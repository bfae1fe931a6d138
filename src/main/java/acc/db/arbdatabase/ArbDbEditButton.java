/*
 * An ArbDBEditText whose only addition is clear, another name for clearValue.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

/** Edit of a reference or registration number, with the clear icon. */
public class ArbDbEditButton extends ArbDBEditText {

	public ArbDbEditButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clear() {
		clearValue();
	}
}
